/*
 * Holds the shared AIR stack returned for unknown item keys.
 */
@file:JvmName("SessionListenerKt")

package ru.sydafen.simulatorapi.listener

import org.bukkit.Material
import org.bukkit.inventory.ItemStack

internal val AIR_ITEM = ItemStack(Material.AIR)
