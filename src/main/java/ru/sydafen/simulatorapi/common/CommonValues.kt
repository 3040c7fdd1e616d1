package ru.sydafen.simulatorapi.common

object CommonValues {
    /**
     * Id of the simulator running on this server, published by Simulator.id.
     */
    var RUNNING_SIMULATOR_KEY: String = ""
}
