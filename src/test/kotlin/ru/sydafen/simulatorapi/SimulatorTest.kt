/*
 * Checks one simulator shared by every test by firing login, join and quit events through the
 * plugin manager, then reading the simulator's user, the player's inventory and the session
 * service's stored data and open sessions. Login blocks on the pre-login intents, so the user is
 * ready when read; fresh random uuids keep tests from sharing users.
 */
package ru.sydafen.simulatorapi

import java.util.UUID
import kotlin.test.*

import org.bukkit.Bukkit
import org.bukkit.Material
import org.bukkit.entity.Player
import org.bukkit.event.player.*
import org.bukkit.inventory.ItemStack
import org.bukkit.plugin.java.JavaPlugin

import ru.cristalix.core.GlobalSerializers
import ru.cristalix.core.network.*
import ru.sydafen.simulatorapi.common.*
import ru.sydafen.simulatorapi.common.item.*
import ru.sydafen.simulatorapi.common.protocol.*
import ru.sydafen.simulatorapi.item.toBukkitItem
import ru.sydafen.simulatorapi.listener.SessionListener

class TestPlugin : JavaPlugin()

class TestUser(uuid: UUID) : SimulatorUser(uuid) {
    var rank = ""
}

// SessionListener is one object, so the simulator is set up once for all tests.
private val simulator = createSimulator<TestPlugin, TestUser> {
    plugin = TestPlugin()
    id = "test"
    // Users made when nothing usable is stored get rank "new", which the fallback test checks.
    userCreator { TestUser(it).apply { rank = "new" } }
    itemPipelines {
        put("blade", ItemPipeline(mapOf(
            0 to { item: Item -> item.type = Material.DIAMOND_SWORD; item.name = "Blade" },
            1 to { item: Item -> item.lore = item.lore + "one" },
            2 to { item: Item -> item.nbt = "{Unbreakable:1}" }
        )))
    }
}
private val server = Bukkit.getPluginManager()

private fun logIn(uuid: UUID) = AsyncPlayerPreLoginEvent(uuid).also { server.callEvent(it) }.waitForIntents()

/**
 * A sync package with data makes the session service store the JSON under ("test", uuid), where
 * the next login for that uuid finds it.
 */
private fun store(uuid: UUID, json: String) =
    ISocketClient.get().write(SessionSyncPackage(uuid, DataWrapper(uuid, json), simulator.id))

private fun user(uuid: UUID) = simulator.getUser(TestUser::class.java, uuid)

class SimulatorTest {
    @Test
    fun setUpPublishesId() {
        assertEquals(simulator.id, CommonValues.RUNNING_SIMULATOR_KEY)
    }

    @Test
    fun loginReadsStoredUser() {
        val uuid = UUID.randomUUID()
        store(uuid, TestUser(uuid).apply { rank = "gold"; contents[3] = ItemWrapper("blade", 1) }.toDataWrapper().data)
        logIn(uuid)
        assertEquals("gold" to ItemWrapper("blade", 1), user(uuid)!!.let { it.rank to it.contents[3] })
        assertTrue("test" to uuid in SessionService.openSessions)
    }

    @Test
    fun loginFallsBackToUserCreatorWhenNothingOrBrokenJsonIsStored() {
        // The JSON breaks off inside an array, so parsing fails and login must still yield a
        // userCreator user.
        val broken = UUID.randomUUID().also { store(it, "{\"rank\": [") }
        listOf(UUID.randomUUID(), broken).forEach { logIn(it); assertEquals("new", user(it)!!.rank) }
    }

    @Test
    fun joinRestoresInventory() {
        val player = Player(UUID.randomUUID())
        player.inventory.setItem(5, ItemStack(Material.IRON_HELMET))
        logIn(player.uniqueId)
        user(player.uniqueId)!!.apply {
            contents[0] = ItemWrapper("blade", 2)
            armorContents[1] = ItemWrapper("blade", 0)
            extraContents = ItemWrapper("blade", 1)
        }
        server.callEvent(PlayerJoinEvent(player))
        val slots = player.inventory.contents
        assertNull(slots[5])
        assertEquals(Material.DIAMOND_SWORD to listOf("one"), slots[0]!!.type to slots[0]!!.lore)
        // The expected order follows the tag's insertion order: the NBT string first, since
        // modifyItemStack replaces the whole tag, then name and lore, then the key and level
        // entries the simulator adds.
        assertEquals("{Unbreakable=1, Name=Blade, Lore=[one], simulator:item_key=blade, simulator:item_level=2}", "${slots[0]!!.handle.tag}")
        // Armour index 1 lands in slot 36 + 1 = 37 and the extra item in slot 40; each keeps its
        // own stored level.
        assertEquals(listOf(2, 0, 1), listOf(0, 37, 40).map { slots[it]!!.handle.tag!!.getInt("simulator:item_level") })
    }

    @Test
    fun upgradesStopAtStoredLevelAndUnknownKeysGiveAir() {
        // Building level 2 first checks that each build starts from a fresh item: the level 1
        // stack after it carries no NBT from upgrade 2.
        SessionListener.toBukkitItem(ItemWrapper("blade", 2))
        assertEquals("{Name=Blade, Lore=[one]}", "${SessionListener.toBukkitItem(ItemWrapper("blade", 1)).handle.tag}")
        assertEquals(Material.AIR, SessionListener.toBukkitItem(ItemWrapper("missing", 2)).type)
    }

    @Test
    fun joinWithoutLoadedUserLeavesInventory() {
        val player = Player(UUID.randomUUID())
        player.inventory.setItem(0, ItemStack(Material.IRON_HELMET))
        // No login ran for this uuid, so no user is loaded and the join handler leaves the
        // inventory as it was.
        server.callEvent(PlayerJoinEvent(player))
        assertEquals(Material.IRON_HELMET, player.inventory.contents[0]!!.type)
    }

    @Test
    fun quitSavesInventoryAndEndsSession() {
        val player = Player(UUID.randomUUID())
        logIn(player.uniqueId)
        user(player.uniqueId)!!.contents[4] = ItemWrapper("blade", 2)
        server.callEvent(PlayerJoinEvent(player))
        // Moves the item from slot 4 to 7 after join, so the save must read the live inventory
        // rather than the loaded user.
        player.inventory.setItem(7, player.inventory.contents[4])
        player.inventory.setItem(4, null)
        server.callEvent(PlayerQuitEvent(player))
        val saved = GlobalSerializers.fromJson(SessionService.stored["test" to player.uniqueId]!!.data, TestUser::class.java)
        assertEquals(listOf(null, ItemWrapper("blade", 2)), listOf(saved.contents[4], saved.contents[7]))
        assertTrue("test" to player.uniqueId !in SessionService.openSessions)
        assertNull(user(player.uniqueId))
    }

    @Test
    fun pushedUpdateReplacesUser() {
        val uuid = UUID.randomUUID()
        logIn(uuid)
        ISocketClient.get().deliver(SessionUpdatePackage(uuid, TestUser(uuid).apply { rank = "pushed" }.toDataWrapper()))
        // Polls for at most about 500 × 10 ms = 5 s, since the replacement need not be done when
        // deliver returns.
        repeat(500) { if (user(uuid)?.rank != "pushed") Thread.sleep(10) }
        assertEquals("pushed", user(uuid)!!.rank)
    }

    @Test
    fun levelFollowsDefaultFormula() {
        val uuid = UUID.randomUUID()
        simulator.userStorage[uuid] = TestUser(uuid).apply { exp = 7 }
        assertEquals(4, with(simulator) { getUser<TestUser>(uuid)!!.getLevel() })
    }

    @Test
    fun itemBecomesServerStack() {
        // Data value 3 and the NBT string go straight onto the stack; Owner's quoted value loses
        // its quotes and is kept as a string.
        val stack = Item(Material.DIAMOND_SWORD, 3, "Blade", listOf("a", "b"), "{Unbreakable:1,Owner:\"me\"}").toBukkitItem()
        assertEquals(Material.DIAMOND_SWORD to 3.toShort(), stack.type to stack.data)
        assertEquals("{Unbreakable=1, Owner=me, Name=Blade, Lore=[a, b]}", "${stack.handle.tag}")
    }
}
