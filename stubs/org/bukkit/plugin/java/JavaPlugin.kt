// Stand-in for the game server's plugin base class.
package org.bukkit.plugin.java

import java.util.logging.Logger

abstract class JavaPlugin {
    val logger: Logger = Logger.getLogger(javaClass.name)
}
