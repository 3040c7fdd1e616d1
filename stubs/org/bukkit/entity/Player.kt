// Stand-in for the game server's player.
package org.bukkit.entity

import java.util.UUID

import org.bukkit.inventory.PlayerInventory

class Player(val uniqueId: UUID) {
    val inventory = PlayerInventory()
}
