// Stand-in for the game server's internal item stack and NBT compound.
package net.minecraft.server.v1_12_R1

class ItemStack {
    var tag: NBTTagCompound? = null
}

/**
 * A missing key reads as "" or 0, as on the server.
 */
class NBTTagCompound {
    val map = LinkedHashMap<String, Any>()

    fun getString(key: String) = map[key] as? String ?: ""

    fun getInt(key: String) = map[key] as? Int ?: 0

    fun setString(key: String, value: String) {
        map[key] = value
    }

    fun setInt(key: String, value: Int) {
        map[key] = value
    }

    /**
     * Prints as a Kotlin map, unlike the server's tag, which prints NBT syntax.
     */
    override fun toString() = map.toString()
}
