// Stand-in for Bukkit's org.bukkit.plugin.messaging.Messenger: channel registration the plugin calls, plus the
// host's checks of outgoing channels and delivery of client bytes to the incoming listeners.
package org.bukkit.plugin.messaging;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class Messenger {
    private record Registration(JavaPlugin plugin, String channel, PluginMessageListener listener) {}

    private final List<Registration> outgoing = new CopyOnWriteArrayList<>();
    private final List<Registration> incoming = new CopyOnWriteArrayList<>();

    public void registerOutgoingPluginChannel(JavaPlugin plugin, String channel) {
        // Any channel string is accepted; Bukkit rejects names that are not namespaced or too
        // long.
        outgoing.add(new Registration(plugin, channel, null));
    }

    public void registerIncomingPluginChannel(JavaPlugin plugin, String channel, PluginMessageListener listener) {
        incoming.add(new Registration(plugin, channel, listener));
    }

    // ---- host part ----

    public boolean isOutgoing(JavaPlugin plugin, String channel) {
        return outgoing.stream().anyMatch(r -> r.plugin == plugin && r.channel.equals(channel));
    }

    /** Hands bytes from a player's client to each listener of the channel; none registered, they are dropped. */
    public void deliver(Player player, String channel, byte[] bytes) {
        for (Registration r : incoming) {
            if (!r.channel.equals(channel)) continue;
            try {
                r.listener.onPluginMessageReceived(channel, player, bytes.clone());
            } catch (RuntimeException e) {
                r.plugin.getLogger().log(Level.SEVERE, "Could not handle a message on " + channel, e);
            }
        }
    }

    public void forget(JavaPlugin plugin) {
        outgoing.removeIf(r -> r.plugin == plugin);
        incoming.removeIf(r -> r.plugin == plugin);
    }
}
