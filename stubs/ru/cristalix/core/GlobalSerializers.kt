// Stand-in for the network's serializer: hands on to Gson.
package ru.cristalix.core

import com.google.gson.Gson

object GlobalSerializers {
    private val gson = Gson()

    fun toJson(value: Any): String = gson.toJson(value)

    fun <T> fromJson(json: String, type: Class<T>): T = gson.fromJson(json, type)
}
