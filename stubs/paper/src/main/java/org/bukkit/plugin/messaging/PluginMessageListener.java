// Stand-in for Bukkit's org.bukkit.plugin.messaging.PluginMessageListener: the method the plugin implements.
package org.bukkit.plugin.messaging;

import org.bukkit.entity.Player;

public interface PluginMessageListener {
    void onPluginMessageReceived(String channel, Player player, byte[] message);
}
