// Stand-in for Bukkit's org.bukkit.command.PluginCommand: a command declared in plugin.yml, with the
// executor the plugin sets; the host runs it with the label and arguments of a command line.
package org.bukkit.command;

import java.util.logging.Level;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginCommand extends Command {
    private final JavaPlugin owner;
    private final String usage;
    private CommandExecutor executor;

    public PluginCommand(JavaPlugin owner, String usage) {
        this.owner = owner;
        this.usage = usage;
    }

    public void setExecutor(CommandExecutor executor) { this.executor = executor; }

    // ---- host part ----

    public JavaPlugin owner() { return owner; }

    /** Runs the executor; when it returns false the usage from plugin.yml is sent, as Bukkit does. */
    public void run(CommandSender sender, String label, String[] args) {
        if (!owner.isEnabled() || executor == null) {
            // With no executor set this refuses; Bukkit instead calls the owning plugin's
            // onCommand.
            sender.sendMessage("Command /" + label + " cannot run: its plugin is not enabled.");
            return;
        }
        try {
            if (!executor.onCommand(sender, this, label, args) && !usage.isEmpty())
                sender.sendMessage(usage.replace("<command>", label));
        } catch (RuntimeException e) {
            owner.getLogger().log(Level.SEVERE, "Command /" + label + " failed", e);
            sender.sendMessage("An internal error occurred running /" + label + ".");
        }
    }
}
