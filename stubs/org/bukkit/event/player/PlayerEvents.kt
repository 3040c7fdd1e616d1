// Stand-in for the game server's player events, with the network's login intents.
package org.bukkit.event.player

import java.util.UUID
import java.util.concurrent.Phaser
import java.util.concurrent.TimeUnit

import org.bukkit.entity.Player
import org.bukkit.event.Event
import org.bukkit.plugin.java.JavaPlugin

class AsyncPlayerPreLoginEvent(val uniqueId: UUID) : Event() {
    // The server is one party; each intent is another, and the login goes on once all arrive.
    private val intents = Phaser(1)

    fun registerIntent(plugin: JavaPlugin) {
        intents.register()
    }

    fun completeIntent(plugin: JavaPlugin) {
        intents.arriveAndDeregister()
    }

    // The server's side: waits until every registered intent is completed.
    fun waitForIntents() {
        intents.awaitAdvanceInterruptibly(intents.arrive(), 10, TimeUnit.SECONDS)
    }
}

class PlayerJoinEvent(val player: Player) : Event()

class PlayerQuitEvent(val player: Player) : Event()
