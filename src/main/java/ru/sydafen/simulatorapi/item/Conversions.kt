package ru.sydafen.simulatorapi.item

import org.bukkit.Bukkit
import org.bukkit.inventory.ItemStack
import ru.sydafen.simulatorapi.common.item.Item

fun Item.toBukkitItem(): ItemStack {
    val stack = ItemStack(type, 1, data)

    stack.setDisplayName(name)
    stack.lore = lore

    // Applies the item's NBT string to the stack after name and lore are set.
    Bukkit.getUnsafe().modifyItemStack(stack, nbt)

    return stack
}
