// Stand-in for Bukkit's org.bukkit.entity.Player: only what the plugin calls, plus host methods to make
// the player an operator, grant permissions, connect a client and read what the player received.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;
import standin.paper.PaperServer;

public class Player implements CommandSender {
    /** A plugin message the player received while no client was connected. */
    public record PluginMessage(String channel, byte[] bytes) {}

    private final PaperServer server;
    private final String name;
    private final UUID uniqueId;
    private volatile Location location;
    private volatile boolean operator;
    private final Map<String, Boolean> grants = new ConcurrentHashMap<>();
    private final List<String> messages = new CopyOnWriteArrayList<>();
    private final List<PluginMessage> pluginMessages = new CopyOnWriteArrayList<>();
    private volatile Consumer<String> chatListener;
    private volatile BiConsumer<String, byte[]> client;

    public Player(PaperServer server, String name, Location location) {
        this.server = server;
        this.name = name;
        this.location = location;
        // Offline-mode id: the same name always gets the same UUID.
        this.uniqueId = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public String getName() { return name; }

    public UUID getUniqueId() { return uniqueId; }

    public Location getLocation() { return location; }

    public World getWorld() { return location.getWorld(); }

    public int getViewDistance() { return server.viewDistance(); }

    /** An explicit grant wins; otherwise the plugin.yml default: true, false, or op (also for undeclared ones). */
    @Override
    public boolean hasPermission(String permission) {
        Boolean granted = grants.get(permission);
        if (granted != null) return granted;
        // Any default other than true or false counts as op here; Bukkit's not-op default grants
        // only non-operators.
        return switch (server.permissionDefault(permission)) {
            case "true" -> true;
            case "false" -> false;
            default -> operator;
        };
    }

    @Override
    public void sendMessage(String message) {
        messages.add(message);
        Consumer<String> listener = chatListener;
        if (listener != null) listener.accept(message);
    }

    public void sendPluginMessage(JavaPlugin source, String channel, byte[] message) {
        if (!server.getMessenger().isOutgoing(source, channel))
            throw new IllegalArgumentException("Channel " + channel + " is not registered as outgoing by the plugin");
        BiConsumer<String, byte[]> c = client;
        if (c != null) c.accept(channel, message.clone());
        else pluginMessages.add(new PluginMessage(channel, message.clone()));
    }

    /**
     * Always true and fires no PlayerTeleportEvent; Bukkit fires one and returns false when it is
     * cancelled.
     */
    public boolean teleport(Location to) {
        World from = getWorld();
        location = to;
        to.getWorld().refreshChunks();
        if (from != to.getWorld()) from.refreshChunks();
        return true;
    }

    // ---- host part ----

    public void setOperator(boolean operator) { this.operator = operator; }

    public void grant(String permission, boolean value) { grants.put(permission, value); }

    /** Chat messages the player received, oldest first. */
    public List<String> messages() { return messages; }

    /** Plugin messages received while no client was connected, oldest first. */
    public List<PluginMessage> pluginMessages() { return pluginMessages; }

    /** Calls the listener with each chat message the player receives from now on. */
    public void onChat(Consumer<String> listener) { chatListener = listener; }

    /** Hands each plugin message sent to the player to the client as (channel, bytes) from now on. */
    public void connectClient(BiConsumer<String, byte[]> client) { this.client = client; }
}
