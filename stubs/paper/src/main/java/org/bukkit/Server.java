// Stand-in for Bukkit's org.bukkit.Server: only what the plugin calls. The host's PaperServer implements it.
package org.bukkit;

import java.util.Collection;
import java.util.UUID;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.messaging.Messenger;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {
    PluginManager getPluginManager();

    BukkitScheduler getScheduler();

    Messenger getMessenger();

    Collection<Player> getOnlinePlayers();

    World getWorld(UUID uid);
}
