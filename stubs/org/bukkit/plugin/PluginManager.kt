// Stand-in for the game server's plugin manager: registers listeners and calls their handlers.
package org.bukkit.plugin

import org.bukkit.event.Event
import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import org.bukkit.plugin.java.JavaPlugin

object PluginManager {
    private val listeners = mutableListOf<Listener>()

    fun registerEvents(listener: Listener, plugin: JavaPlugin?) {
        listeners += listener
    }

    /**
     * Calls each @EventHandler method of the registered listeners whose parameter takes the event.
     */
    fun callEvent(event: Event) {
        // Handlers run in registration order with no EventPriority, unlike Bukkit.
        for (listener in listeners) listener.javaClass.methods
            .filter { it.isAnnotationPresent(EventHandler::class.java) && it.parameterTypes.singleOrNull()?.isInstance(event) == true }
            .forEach { it.invoke(listener, event) }
    }
}
