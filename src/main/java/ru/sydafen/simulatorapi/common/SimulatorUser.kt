package ru.sydafen.simulatorapi.common

import java.util.UUID

import ru.sydafen.simulatorapi.common.item.ItemWrapper

/**
 * Stored as JSON; slot counts match the server's PlayerInventory.
 */
open class SimulatorUser(val uuid: UUID) {
    var exp: Int = 0
    /**
     * 41 slots, matching PlayerInventory: 0-35 storage, 36-39 armour, 40 off-hand.
     */
    var contents: Array<ItemWrapper?> = arrayOfNulls(41)
    var armorContents: Array<ItemWrapper?> = arrayOfNulls(4)
    var extraContents: ItemWrapper? = null
}
