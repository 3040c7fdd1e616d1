package ru.sydafen.simulatorapi.item

import org.bukkit.Bukkit
import org.bukkit.inventory.ItemStack
import ru.sydafen.simulatorapi.common.item.Item

fun Item.toBukkitItem(): ItemStack {
    val stack = ItemStack(type, 1, data)

    // Applies the item's NBT string before name and lore are set, as it replaces the whole tag.
    Bukkit.getUnsafe().modifyItemStack(stack, nbt)

    stack.setDisplayName(name)
    stack.lore = lore

    return stack
}
