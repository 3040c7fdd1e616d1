package ru.sydafen.simulatorapi.common.item

import org.bukkit.Material

/**
 * Changed in place by pipeline upgrades; lore is read-only, so copy() shares no mutable state.
 */
data class Item(var type: Material, var data: Short, var name: String, var lore: List<String>, var nbt: String)

/**
 * All-empty item of type AIR. Unknown pipeline keys give an AIR stack.
 */
val NULL_ITEM = Item(Material.AIR, 0, "", emptyList(), "")

data class ItemWrapper(val key: String, val level: Int)

/**
 * Upgrade 0 builds the base item; upgradeTo applies upgrades 1..level in order.
 */
class ItemPipeline(val upgrades: Map<Int, (Item) -> Unit>) {
    fun upgradeTo(item: Item, level: Int) {
        // Missing upgrade numbers are skipped, and level 0 or below applies none. For example,
        // level 2 runs 1 then 2.
        for (upgrade in 1..level) upgrades[upgrade]?.invoke(item)
    }
}
