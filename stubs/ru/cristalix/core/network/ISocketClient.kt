// Stand-in for the network's socket client: packages go to the in-memory SessionService and are answered
// on the caller's thread; deliver() plays the network pushing a package to this server.
package ru.cristalix.core.network

import java.util.concurrent.CompletableFuture

data class Capability(val className: String = "", val notification: Boolean = false) {
    fun className(name: String) = copy(className = name)

    fun notification(flag: Boolean) = copy(notification = flag)

    fun build() = this

    companion object {
        fun builder() = Capability()
    }
}

class ISocketClient private constructor() {
    private val notifications = mutableSetOf<String>()
    private val listeners = mutableMapOf<Class<*>, MutableList<(String, Any) -> Unit>>()

    fun registerCapabilities(vararg capabilities: Capability) {
        capabilities.filter { it.notification }.mapTo(notifications) { it.className }
    }

    @Suppress("UNCHECKED_CAST")
    fun <T : Any> addListener(type: Class<T>, listener: (String, T) -> Unit) {
        listeners.getOrPut(type) { mutableListOf() } += listener as (String, Any) -> Unit
    }

    @Suppress("UNCHECKED_CAST")
    fun <T : Any> writeAndAwaitResponse(pkg: Any): CompletableFuture<T> =
        CompletableFuture.completedFuture(SessionService.answer(pkg) as T)

    fun write(pkg: Any) {
        SessionService.answer(pkg)
    }

    // Hands an incoming package to the listeners of its class, if its notifications were asked for.
    fun deliver(pkg: Any) {
        if (pkg.javaClass.name in notifications) listeners[pkg.javaClass]?.forEach { it("session-service", pkg) }
    }

    companion object {
        private val client = ISocketClient()

        fun get() = client
    }
}
