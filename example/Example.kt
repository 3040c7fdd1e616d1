// Example: one simulator, with this file playing the server's part (see README for the command).
import java.util.UUID

import org.bukkit.Bukkit
import org.bukkit.Material
import org.bukkit.entity.Player
import org.bukkit.event.player.*
import org.bukkit.plugin.java.JavaPlugin

import ru.cristalix.core.network.*
import ru.sydafen.simulatorapi.common.SimulatorUser
import ru.sydafen.simulatorapi.common.item.*
import ru.sydafen.simulatorapi.common.protocol.SessionUpdatePackage
import ru.sydafen.simulatorapi.createSimulator
import ru.sydafen.simulatorapi.toDataWrapper

class ExamplePlugin : JavaPlugin()

class ExampleUser(uuid: UUID) : SimulatorUser(uuid) {
    var coins = 0
}

fun main() {
    val simulator = createSimulator<ExamplePlugin, ExampleUser> {
        plugin = ExamplePlugin()
        id = "example"
        userCreator { ExampleUser(it) }
        // With the 25 exp set below, 25 / 10 + 1 gives level 3; the pushed user's 0 exp gives
        // level 1.
        levelFormula { it / 10 + 1 }
        itemPipelines {
            // A stored level n runs upgrades 1 to n after the base upgrade 0: level 1 adds the
            // lore line, level 2 also sets the NBT.
            put("sword", ItemPipeline(mapOf(
                0 to { item: Item -> item.type = Material.DIAMOND_SWORD; item.name = "Sword" },
                1 to { item: Item -> item.lore = item.lore + "Sharp" },
                2 to { item: Item -> item.nbt = "{Unbreakable:1,Owner:\"example\"}" }
            )))
        }
    }
    val player = Player(UUID.randomUUID())
    val server = Bukkit.getPluginManager()
    // Blocks until every intent registered on the pre-login event is completed, at most 10
    // seconds, so the user is loaded before it is read.
    fun logIn() = AsyncPlayerPreLoginEvent(player.uniqueId).also { server.callEvent(it) }.waitForIntents()
    fun join() {
        server.callEvent(PlayerJoinEvent(player))
        player.inventory.contents.forEachIndexed { slot, stack ->
            if (stack != null) println("slot $slot: ${stack.type}, tag ${stack.handle.tag}")
        }
    }
    fun describe(user: ExampleUser) = "exp ${user.exp}, coins ${user.coins}, level ${with(simulator) { user.getLevel() }}"

    logIn()
    simulator.getUser<ExampleUser>(player.uniqueId)!!.apply {
        exp = 25
        coins = 7
        contents[0] = ItemWrapper("sword", 2)
        armorContents[3] = ItemWrapper("sword", 1)
    }
    join()
    // Quitting stores the user's JSON under the simulator id and uuid; the second login below
    // reads it back.
    server.callEvent(PlayerQuitEvent(player))
    println("session service stored: ${SessionService.stored.values.map { it.data }}")

    logIn()
    val user = simulator.getUser(ExampleUser::class.java, player.uniqueId)!!
    println("loaded user: ${describe(user)}")
    join()

    val pushed = ExampleUser(player.uniqueId).apply { coins = 100 }
    ISocketClient.get().deliver(SessionUpdatePackage(player.uniqueId, pushed.toDataWrapper()))
    // Polls until getUser returns an object other than the loaded user, which marks the pushed
    // update as applied.
    while (simulator.getUser<ExampleUser>(player.uniqueId) === user) Thread.sleep(10)
    println("after update: ${describe(simulator.getUser(player.uniqueId)!!)}")
}
