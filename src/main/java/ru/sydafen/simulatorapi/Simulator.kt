/*
 * Holds one simulator's settings and its per-player user store, and connects them to server events
 * and the socket network. Settings are assigned first, then init registers SessionListener and
 * subscribes to session updates, which overwrite entries in userStorage. Lookups cast stored users
 * to the caller's type without a check.
 */
package ru.sydafen.simulatorapi

import java.util.HashMap
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

import kotlinx.coroutines.launch

import me.func.serviceapi.coroutineScope

import org.bukkit.Bukkit
import org.bukkit.plugin.java.JavaPlugin

import ru.cristalix.core.GlobalSerializers
import ru.cristalix.core.network.Capability
import ru.cristalix.core.network.ISocketClient
import ru.sydafen.simulatorapi.common.CommonValues
import ru.sydafen.simulatorapi.common.SimulatorUser
import ru.sydafen.simulatorapi.common.item.ItemPipeline
import ru.sydafen.simulatorapi.common.protocol.SessionSyncPackage
import ru.sydafen.simulatorapi.common.protocol.SessionUpdatePackage
import ru.sydafen.simulatorapi.listener.SessionListener

@Suppress("UNCHECKED_CAST")
class Simulator<T : JavaPlugin> {

    /**
     * Integer division by default, so exp 5 gives 5 / 2 + 1 = 3, and exp 0 gives level 1.
     */
    var levelFormula: (Int) -> Int = { (it / 2) + 1 }
    var plugin: T? = null

    lateinit var userCreator: (UUID) -> SimulatorUser
    var id: String = ""
        set(value) {
            // Also writes the key into shared CommonValues, so the most recently assigned id is
            // the one visible there.
            CommonValues.RUNNING_SIMULATOR_KEY = value
            field = value
        }

    /**
     * Concurrent because update packages write into it from coroutines while other code reads it.
     */
    val userStorage: MutableMap<UUID, SimulatorUser> = ConcurrentHashMap()

    val itemPipelines: MutableMap<String, ItemPipeline> = HashMap()

    inline fun <reified U : SimulatorUser> init(): Simulator<T> {
        // Throws NullPointerException unless plugin was assigned before init runs.
        SessionListener.plugin = plugin!!
        SessionListener.simulator = this
        SessionListener.userClass = U::class.java
        Bukkit.getPluginManager().registerEvents(SessionListener, plugin)
        val client = ISocketClient.get()
        client.registerCapabilities(
            Capability.builder().className(SessionSyncPackage::class.java.name).notification(true).build(),
            Capability.builder().className(SessionUpdatePackage::class.java.name).notification(true).build()
        )
        // Incoming session updates are applied asynchronously on the service coroutine scope
        client.addListener(SessionUpdatePackage::class.java) { _, pckg ->
            coroutineScope.launch {
                // Replaces the whole stored user with the deserialized object, adding an entry if
                // the uuid was absent.
                userStorage[pckg.uuid] = GlobalSerializers.fromJson(pckg.data.data, U::class.java)
            }
        }
        return this
    }

    inline fun itemPipelines(block: MutableMap<String, ItemPipeline>.() -> Unit) {
        itemPipelines.block()
    }

    fun userCreator(creator: (UUID) -> SimulatorUser) {
        this.userCreator = creator
    }

    fun levelFormula(formula: (Int) -> Int) {
        levelFormula = formula
    }

    /**
     * The cast is unchecked, so a wrong U surfaces later as ClassCastException where the result is
     * used.
     */
    fun <U : SimulatorUser> getUser(uniqueId: UUID): U? =
        userStorage[uniqueId] as U?

    fun <U : SimulatorUser> getUser(clazz: Class<U>, uniqueId: UUID): U? =
        userStorage[uniqueId] as U?

    fun <U : SimulatorUser> U.getLevel(): Int = levelFormula(exp)
    
}
