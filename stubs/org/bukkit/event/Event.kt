// Stand-in for the game server's event types.
package org.bukkit.event

abstract class Event

interface Listener

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION)
annotation class EventHandler
