// Stand-in for Bukkit's org.bukkit.plugin.java.JavaPlugin: only what the plugin calls, plus the host's
// attach/enable/disable, which also drop the plugin's tasks, listeners and channels on disable.
package org.bukkit.plugin.java;

import io.papermc.paper.plugin.configuration.PluginMeta;
import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import standin.paper.PaperServer;

public class JavaPlugin {
    private PaperServer server;
    private PluginMeta meta;
    private File dataFolder;
    private Logger logger;
    private volatile boolean enabled;

    public void onEnable() {}

    public void onDisable() {}

    public final Server getServer() { return server; }

    public final File getDataFolder() { return dataFolder; }

    public final Logger getLogger() { return logger; }

    public final PluginMeta getPluginMeta() { return meta; }

    public PluginCommand getCommand(String name) { return server.command(name, this); }

    // ---- host part ----

    public final void attach(PaperServer server, String name, PluginMeta meta, File dataFolder) {
        this.server = server;
        this.meta = meta;
        this.dataFolder = dataFolder;
        this.logger = Logger.getLogger(name);
    }

    public final boolean isEnabled() { return enabled; }

    /** Calls onEnable; a plugin whose onEnable throws is logged and disabled again, as Paper does. */
    public final void enable() {
        if (enabled) return;
        enabled = true;
        try {
            onEnable();
        } catch (Throwable t) {
            logger.log(Level.SEVERE, "Error enabling the plugin", t);
            disable();
        }
    }

    public final void disable() {
        if (!enabled) return;
        enabled = false;
        try {
            onDisable();
        } catch (Throwable t) {
            logger.log(Level.SEVERE, "Error disabling the plugin", t);
        }
        server.getScheduler().cancelTasks(this);
        server.getPluginManager().forget(this);
        server.getMessenger().forget(this);
    }
}
