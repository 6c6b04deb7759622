// Stand-in for Bukkit's org.bukkit.command.Command: the plugin only receives it in onCommand.
package org.bukkit.command;

public class Command {
}
