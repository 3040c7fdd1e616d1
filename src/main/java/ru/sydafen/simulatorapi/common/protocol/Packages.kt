package ru.sydafen.simulatorapi.common.protocol

import java.util.UUID

/**
 * data holds the user's JSON.
 */
data class DataWrapper(val uuid: UUID, val data: String)

class SessionStartPackage(val uuid: UUID, val simulator: String)

/**
 * Sent without data to ask for the stored user, with data to store it.
 */
class SessionSyncPackage(val uuid: UUID, val data: DataWrapper?, val simulator: String)

class SessionDeactivatePackage(val uuid: UUID, val simulator: String)

/**
 * Arrives only if its notifications were registered, and it replaces the loaded user.
 */
class SessionUpdatePackage(val uuid: UUID, val data: DataWrapper)
