// Host part of the Paper stand-in: plays the server for a plugin. It loads plugins from the plugin.yml files
// on the classpath, enables and disables them, keeps worlds and players (join, move, quit, with the chunk
// and player events), dispatches command lines, delivers plugin messages from clients and ticks the scheduler.
package standin.paper;

import io.papermc.paper.plugin.configuration.PluginMeta;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.messaging.Messenger;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class PaperServer implements Server {
    static {
        // One line per log record, e.g. "[INFO] PaintBlocks: PaintBlocks enabled".
        if (System.getProperty("java.util.logging.SimpleFormatter.format") == null)
            System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] %3$s: %5$s%6$s%n");
    }

    private final File directory;
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final Messenger messenger = new Messenger();
    private final List<Player> players = new CopyOnWriteArrayList<>();
    private final Map<UUID, World> worlds = new ConcurrentHashMap<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final Map<String, PluginCommand> commands = new ConcurrentHashMap<>();
    private final Map<String, String> permissionDefaults = new ConcurrentHashMap<>();
    private final ConsoleSender console = new ConsoleSender();
    private volatile int viewDistance = 10;

    /** A server whose files (plugin data folders, world ids) live in the directory. */
    public PaperServer(File directory) { this.directory = directory; }

    @Override
    public PluginManager getPluginManager() { return pluginManager; }

    @Override
    public BukkitScheduler getScheduler() { return scheduler; }

    @Override
    public Messenger getMessenger() { return messenger; }

    @Override
    public Collection<Player> getOnlinePlayers() { return Collections.unmodifiableList(players); }

    @Override
    public World getWorld(UUID uid) { return worlds.get(uid); }

    /**
     * Reads each plugin.yml on the classpath: creates its main class, gives it this server, its meta and its
     * data folder (directory/plugins/name), registers its commands and remembers its permission defaults.
     */
    public List<JavaPlugin> loadPlugins() throws Exception {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        List<JavaPlugin> loaded = new ArrayList<>();
        for (URL url : Collections.list(loader.getResources("plugin.yml"))) {
            Map<String, Object> yml;
            try (InputStream in = url.openStream()) {
                yml = new Yaml().load(in);
            }
            String name = required(yml, "name", url);
            JavaPlugin plugin = (JavaPlugin) Class.forName(required(yml, "main", url), true, loader)
                    .getDeclaredConstructor().newInstance();
            plugin.attach(this, name, new PluginMeta(required(yml, "version", url)), new File(directory, "plugins/" + name));
            // Only command names register, with no usage by default; Bukkit also registers aliases
            // and pluginname:command, and defaults usage to /name.
            section(yml, "commands").forEach((cmd, v) -> commands.put(cmd.toLowerCase(Locale.ROOT),
                    new PluginCommand(plugin, value(v, "usage", ""))));
            section(yml, "permissions").forEach((perm, v) ->
                    permissionDefaults.put(perm, value(v, "default", "op").toLowerCase(Locale.ROOT)));
            loaded.add(plugin);
        }
        // Plugins keep classpath order; Bukkit orders loading and enabling by depend and
        // softdepend.
        plugins.addAll(loaded);
        return loaded;
    }

    public void enablePlugins() { plugins.forEach(JavaPlugin::enable); }

    /** Disables the plugins in reverse order of loading. */
    public void disablePlugins() {
        for (int i = plugins.size() - 1; i >= 0; i--) plugins.get(i).disable();
    }

    /** A world named so; its id is kept in directory/name/uid.dat, so it is the same after a restart. */
    public World createWorld(String name) throws IOException {
        File uidFile = new File(directory, name + "/uid.dat");
        if (!uidFile.exists()) {
            uidFile.getParentFile().mkdirs();
            Files.writeString(uidFile.toPath(), UUID.randomUUID().toString());
        }
        return worlds.computeIfAbsent(UUID.fromString(Files.readString(uidFile.toPath()).trim()), uid -> new World(this, uid, name));
    }

    /** Loads the chunks around the position, then the player joins (PlayerJoinEvent). */
    public Player join(String name, World world, double x, double y, double z) {
        return join(name, world, x, y, z, p -> { });
    }

    /** As join, with the player's client connected (connect) before the join event, as a real client is. */
    public Player join(String name, World world, double x, double y, double z, Consumer<Player> connect) {
        Location at = new Location(world, x, y, z);
        Player player = new Player(this, name, at);
        connect.accept(player);
        world.loadAround(at);
        players.add(player);
        pluginManager.fire(new PlayerJoinEvent(player));
        return player;
    }

    /** PlayerQuitEvent, then the player leaves and chunks no one sees unload. */
    public void quit(Player player) {
        pluginManager.fire(new PlayerQuitEvent(player));
        players.remove(player);
        player.getWorld().refreshChunks();
    }

    /** Moves the player in its world; chunks load around the new place and those out of sight unload. */
    public void move(Player player, double x, double y, double z) {
        player.teleport(new Location(player.getWorld(), x, y, z));
    }

    /** Runs "/label args..." (the slash is optional) as the sender; false when no such command exists. */
    public boolean dispatch(CommandSender sender, String commandLine) {
        String[] parts = (commandLine.startsWith("/") ? commandLine.substring(1) : commandLine).split(" ");
        String label = parts[0].toLowerCase(Locale.ROOT);
        PluginCommand command = commands.get(label);
        if (command == null) {
            sender.sendMessage("Unknown command: /" + label);
            return false;
        }
        command.run(sender, label, Arrays.copyOfRange(parts, 1, parts.length));
        return true;
    }

    public ConsoleSender console() { return console; }

    /** Runs the given number of server ticks (20 make a second). */
    public void tick(int times) {
        for (int i = 0; i < times; i++) scheduler.tick();
    }

    /** Raw bytes from the player's client on a channel, handed to the plugin's incoming listener. */
    public void sendFromClient(Player player, String channel, byte[] bytes) {
        messenger.deliver(player, channel, bytes);
    }

    /** The view distance in chunks (10 unless set) for every player. */
    public int viewDistance() { return viewDistance; }

    public void setViewDistance(int chunks) { viewDistance = chunks; }

    /** The plugin.yml default of a permission ("true", "false" or "op"); undeclared ones are "op". */
    public String permissionDefault(String permission) { return permissionDefaults.getOrDefault(permission, "op"); }

    /** The command of that name if the plugin declared it. */
    public PluginCommand command(String name, JavaPlugin owner) {
        PluginCommand c = commands.get(name.toLowerCase(Locale.ROOT));
        return c != null && c.owner() == owner ? c : null;
    }

    private static String required(Map<String, Object> yml, String key, URL url) {
        String v = value(yml, key, null);
        if (v == null) throw new IllegalArgumentException(url + " has no " + key);
        return v;
    }

    private static String value(Object node, String key, String fallback) {
        Object v = node instanceof Map<?, ?> m ? m.get(key) : null;
        return v == null ? fallback : String.valueOf(v);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> section(Map<String, Object> yml, String key) {
        Object v = yml.get(key);
        return v instanceof Map<?, ?> ? (Map<String, Object>) v : Map.of();
    }
}
