// Stand-in for the session service behind the network: keeps each user's data in memory.
package ru.cristalix.core.network

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

import ru.sydafen.simulatorapi.common.protocol.*

object SessionService {
    /** Data by simulator id and uuid. */
    val stored = ConcurrentHashMap<Pair<String, UUID>, DataWrapper>()
    val openSessions: MutableSet<Pair<String, UUID>> = ConcurrentHashMap.newKeySet()

    fun answer(pkg: Any): Any? = when (pkg) {
        is SessionStartPackage -> pkg.also { openSessions += pkg.simulator to pkg.uuid }
        is SessionSyncPackage -> if (pkg.data == null) SessionSyncPackage(pkg.uuid, stored[pkg.simulator to pkg.uuid], pkg.simulator)
            else pkg.also { stored[pkg.simulator to pkg.uuid] = pkg.data }
        is SessionDeactivatePackage -> pkg.also { openSessions -= pkg.simulator to pkg.uuid }
        else -> null
    }
}
