// Stand-in for the game server's item stacks and player inventory.
package org.bukkit.inventory

import net.minecraft.server.v1_12_R1.NBTTagCompound
import org.bukkit.Material

/**
 * Name and lore are kept in the tag of the server's stack behind it.
 */
class ItemStack(val type: Material, val amount: Int = 1, val data: Short = 0) {
    val handle = net.minecraft.server.v1_12_R1.ItemStack()

    private val tag get() = handle.tag ?: NBTTagCompound().also { handle.tag = it }

    fun setDisplayName(name: String) = tag.setString("Name", name)

    @Suppress("UNCHECKED_CAST")
    var lore: List<String>
        get() = handle.tag?.map?.get("Lore") as List<String>? ?: emptyList()
        set(value) { tag.map["Lore"] = value }
}

/**
 * As on 1.12: slots 0-35 storage, 36-39 armour, 40 off-hand; getters return copies, empty slots are null.
 */
class PlayerInventory {
    private val slots = arrayOfNulls<ItemStack>(41)

    val contents: Array<ItemStack?> get() = slots.copyOf()

    var armorContents: Array<ItemStack?>
        get() = slots.copyOfRange(36, 40)
        set(value) { value.copyInto(slots, 36) }

    var extraContents: Array<ItemStack?>
        get() = slots.copyOfRange(40, 41)
        set(value) { value.copyInto(slots, 40) }

    fun setItem(index: Int, stack: ItemStack?) {
        slots[index] = stack
    }

    fun clear() = slots.fill(null)
}
