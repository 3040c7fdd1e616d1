/*
 * Keeps each player's simulator user in simulator.userStorage for one session, using a socket
 * client and rebuilding inventories from stored item keys. Pre-login sends a start package, then
 * loadUser fetches the stored JSON and fills storage. Join turns the user's ItemWrapper slots into
 * Bukkit stacks through the item pipelines. Quit writes the inventory back into the user, syncs it
 * and, once answered, deactivates the session and drops the entry. All three lateinit fields must
 * be set before any event fires.
 */
package ru.sydafen.simulatorapi.listener

import net.minecraft.server.v1_12_R1.NBTTagCompound

import org.bukkit.entity.Player
import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import org.bukkit.event.player.AsyncPlayerPreLoginEvent
import org.bukkit.event.player.PlayerJoinEvent
import org.bukkit.event.player.PlayerQuitEvent
import org.bukkit.inventory.ItemStack
import org.bukkit.plugin.java.JavaPlugin

import ru.cristalix.core.GlobalSerializers
import ru.cristalix.core.network.ISocketClient
import ru.sydafen.simulatorapi.Simulator
import ru.sydafen.simulatorapi.common.SimulatorUser
import ru.sydafen.simulatorapi.common.item.NULL_ITEM
import ru.sydafen.simulatorapi.common.item.ItemWrapper
import ru.sydafen.simulatorapi.common.protocol.SessionDeactivatePackage
import ru.sydafen.simulatorapi.common.protocol.SessionStartPackage
import ru.sydafen.simulatorapi.common.protocol.SessionSyncPackage
import ru.sydafen.simulatorapi.item.toBukkitItem
import ru.sydafen.simulatorapi.toDataWrapper

object SessionListener : Listener {
    lateinit var plugin: JavaPlugin
    lateinit var simulator: Simulator<out JavaPlugin>
    lateinit var userClass: Class<out SimulatorUser>

    @EventHandler
    fun handle(event: AsyncPlayerPreLoginEvent) {
        // Login stays blocked until loadUser calls completeIntent, so user data is in storage
        // before the player joins; a failed load prints its error and releases the login.
        event.registerIntent(plugin)

        val client = ISocketClient.get()

        client.writeAndAwaitResponse<SessionStartPackage>(
            SessionStartPackage(event.uniqueId, simulator.id)
        ).thenAccept { loadUser(client, event, it) }
            .exceptionally { it.printStackTrace(); event.completeIntent(plugin); null }
    }

    @EventHandler
    fun handle(event: PlayerJoinEvent): Unit? {
        // Returns null without touching the inventory when storage holds no user for this player.
        val user = simulator.getUser(userClass, event.player.uniqueId)
            ?: return null
        loadInventoryTo(user, event.player)
        return Unit
    }

    /**
     * Starts from a copy of NULL_ITEM, applies the pipeline's upgrade at index 0 if present, then
     * calls upgradeTo with the stored level; a key with no pipeline gives AIR_ITEM.
     */
    fun toBukkitItem(wrapper: ItemWrapper): ItemStack {
        val pipeline = simulator.itemPipelines[wrapper.key]
            ?: return AIR_ITEM
        val item = NULL_ITEM.copy()
        pipeline.upgrades[0]?.invoke(item)
        pipeline.upgradeTo(item, wrapper.level)
        return item.toBukkitItem()
    }

    @EventHandler
    fun handle(event: PlayerQuitEvent) {
        // Saving comes before the sync, so toDataWrapper sends the contents the player left with;
        // a missing storage entry sends null data.
        simulator.getUser(userClass, event.player.uniqueId)?.let { saveInventoryTo(it, event.player) }

        val client = ISocketClient.get()
        client.writeAndAwaitResponse<SessionSyncPackage>(
            SessionSyncPackage(event.player.uniqueId, simulator.userStorage[event.player.uniqueId]?.toDataWrapper(), simulator.id)
        ).thenAccept { syncUserOnQuit(client, event, it) }
    }

    private fun saveInventoryTo(user: SimulatorUser, player: Player) {
        // Every slot is written, untagged ones as null, so slots emptied during play are also
        // cleared in the user.
        player.inventory.contents.forEachIndexed { index, stack -> user.contents[index] = stack?.handle?.tag.wrapperOf() }
        player.inventory.armorContents.forEachIndexed { index, stack -> user.armorContents[index] = stack?.handle?.tag.wrapperOf() }
        user.extraContents = player.inventory.extraContents[0]?.handle?.tag.wrapperOf()
    }

    // Rebuilds the wrapper from the key and level stored in the item's NBT tag
    private fun NBTTagCompound?.wrapperOf(): ItemWrapper? {
        val tag = this ?: return null
        // getString gives an empty string for a missing key, so stacks without the key map to
        // null; a missing level reads as 0.
        val key = tag.getString("simulator:item_key").takeIf { it.isNotEmpty() } ?: return null
        return ItemWrapper(key, tag.getInt("simulator:item_level"))
    }

    private fun loadInventoryTo(user: SimulatorUser, player: Player) {
        // Clearing first leaves slots with a null wrapper empty.
        player.inventory.clear()
        user.contents.forEachIndexed { index, itemWrapper ->
            if (itemWrapper == null) return@forEachIndexed
            player.inventory.setItem(index, toBukkitItem(itemWrapper).apply { writeWrapperTags(this, itemWrapper) })
        }
        // The array is edited and then set back, so the armor changes are applied through the
        // setter.
        val armor = player.inventory.armorContents
        user.armorContents.forEachIndexed { index, itemWrapper ->
            if (itemWrapper == null) return@forEachIndexed
            armor[index] = toBukkitItem(itemWrapper).apply { writeWrapperTags(this, itemWrapper) }
        }
        player.inventory.armorContents = armor
        user.extraContents?.let {
            val extra = player.inventory.extraContents
            extra[0] = toBukkitItem(it).apply { writeWrapperTags(this, it) }
            player.inventory.extraContents = extra
        }
    }

    private fun writeWrapperTags(stack: ItemStack, wrapper: ItemWrapper) {
        // Keys are written only if the stack already has a tag; otherwise wrapperOf reads it back
        // as null on quit.
        stack.handle.tag?.setString("simulator:item_key", wrapper.key)
        stack.handle.tag?.setInt("simulator:item_level", wrapper.level)
    }

    private fun loadUser(client: ISocketClient, event: AsyncPlayerPreLoginEvent, start: SessionStartPackage) {
        val sync = client.writeAndAwaitResponse<SessionSyncPackage>(
            SessionSyncPackage(event.uniqueId, null, simulator.id)
        ).get()
        sync.data?.data?.let { json ->
            runCatching {
                simulator.userStorage[event.uniqueId] = GlobalSerializers.fromJson(json, userClass)
            }.onFailure { it.printStackTrace() }
        }
        // A missing payload or a failed parse leaves the entry empty, so a new user from
        // userCreator is stored.
        if (simulator.userStorage[event.uniqueId] == null)
            simulator.userStorage[event.uniqueId] = simulator.userCreator(event.uniqueId)
        plugin.logger.info("Loaded ${event.uniqueId} with data ${simulator.userStorage[event.uniqueId]}")
        event.completeIntent(plugin)
    }

    private fun syncUserOnQuit(client: ISocketClient, event: PlayerQuitEvent, sync: SessionSyncPackage) {
        client.write(SessionDeactivatePackage(sync.uuid, sync.simulator))
        simulator.userStorage.remove(event.player.uniqueId)
    }
}
