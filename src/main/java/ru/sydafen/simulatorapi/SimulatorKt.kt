/*
 * Builds and initializes a Simulator in one call, and turns users into DataWrappers for sending.
 */
@file:JvmName("SimulatorKt")

package ru.sydafen.simulatorapi

import java.util.UUID

import org.bukkit.plugin.java.JavaPlugin

import ru.cristalix.core.GlobalSerializers
import ru.sydafen.simulatorapi.common.SimulatorUser
import ru.sydafen.simulatorapi.common.protocol.DataWrapper

/**
 * The block runs before init, so plugin and id are already set when init reads them.
 */
inline fun <T : JavaPlugin, reified U : SimulatorUser> createSimulator(block: Simulator<T>.() -> Unit): Simulator<T> {
    val simulator = Simulator<T>()
    simulator.block()
    return simulator.init<U>()
}

/**
 * Pairs the user's uuid with the JSON of the entire user object.
 */
fun <T : SimulatorUser> T.toDataWrapper(): DataWrapper =
    DataWrapper(uuid, GlobalSerializers.toJson(this))
