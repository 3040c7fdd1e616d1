// Stand-in for the game server (Paper 1.12): the Bukkit entry point, materials and NBT edits.
package org.bukkit

import net.minecraft.server.v1_12_R1.NBTTagCompound
import org.bukkit.inventory.ItemStack
import org.bukkit.plugin.PluginManager

object Bukkit {
    fun getPluginManager() = PluginManager

    fun getUnsafe() = UnsafeValues
}

enum class Material { AIR, DIAMOND_SWORD, IRON_HELMET }

object UnsafeValues {
    /**
     * Replaces the stack's tag with the entries of an NBT string such as {Unbreakable:1,Owner:"x"}, as the server does.
     */
    fun modifyItemStack(stack: ItemStack, arguments: String): ItemStack {
        // Splits at every comma, unlike the server's full NBT parser.
        val entries = arguments.trim().removeSurrounding("{", "}").split(',').filter { it.isNotBlank() }
        if (entries.isEmpty()) return stack
        val tag = NBTTagCompound().also { stack.handle.tag = it }
        for (entry in entries) {
            val (key, value) = entry.split(':', limit = 2).map { it.trim() }
            value.toIntOrNull()?.let { tag.setInt(key, it) } ?: tag.setString(key, value.removeSurrounding("\""))
        }
        return stack
    }
}
