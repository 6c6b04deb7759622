/*
 * Dispatches the /paint subcommand named by the first argument, matched in lowercase, to a branch
 * that works on the plugin's paint store, report store, authorship store and messaging. The
 * branches that act on one report parse the second argument as a Long id, look the report up, and
 * stop with a usage or not-found message when either step fails. The clearface branch clears the
 * face in both the paint and authorship stores, rebroadcasts the chunk only if the paint store
 * reports a change, and then marks the report resolved. Every path returns true.
 */
package space.beldetix.paintblocks.paper

import org.bukkit.Location
import org.bukkit.command.Command
import org.bukkit.command.CommandExecutor
import org.bukkit.command.CommandSender
import org.bukkit.entity.Player
import space.beldetix.paintblocks.common.ReportReason
import space.beldetix.paintblocks.common.ReportStatus
import java.text.SimpleDateFormat
import java.util.Date

/**
 * The /paint command: flush data, clear a world, show info, list open reports,
 * resolve or dismiss them, teleport to them and clear a reported face.
 */
class PaintCommand(private val plugin: PaintBlocksPlugin) : CommandExecutor {
    /**
     * Formats report timestamps to the minute in the JVM's default time zone; the reports listing
     * is its only user.
     */
    private val df = SimpleDateFormat("yyyy-MM-dd HH:mm")

    override fun onCommand(sender: CommandSender, command: Command, label: String, args: Array<String>): Boolean {
        if (args.isEmpty()) { sender.sendMessage("/paint <reload|clear|info|reports|resolve|dismiss|tp|clearface>"); return true }
        // Only the match is lowercased: later messages reuse args[0] with the sender's own casing.
        when (args[0].lowercase()) {
            "reload" -> {
                // Flushes the same three stores that onDisable flushes and reloads nothing; this
                // branch has no permission check.
                plugin.store.flushAll(); plugin.reports.flush(); plugin.authorship.flushAll()
                sender.sendMessage("PaintBlocks: flushed all dirty data.")
            }
            "clear" -> {
                if (sender !is Player) { sender.sendMessage("Run as a player."); return true }
                if (!sender.hasPermission("paintblocks.admin")) { sender.sendMessage("No permission."); return true }
                // Clears only the world the sender is standing in.
                plugin.store.clearWorld(sender.world.uid)
                sender.sendMessage("Cleared paint data for world ${sender.world.name}.")
            }
            "info" -> sender.sendMessage("PaintBlocks v${plugin.pluginMeta.version} — protocol v1")

            "reports" -> {
                if (!sender.hasPermission("paintblocks.admin")) { sender.sendMessage("No permission."); return true }
                // At most 16 open reports are listed.
                val open = plugin.reports.list(status = ReportStatus.OPEN, limit = 16)
                if (open.isEmpty()) { sender.sendMessage("No open reports."); return true }
                sender.sendMessage("§e§lOpen reports (${open.size}):")
                for (r in open) {
                    // The § sequences are Minecraft colour codes, and an empty target name prints
                    // as "?".
                    sender.sendMessage("§7#${r.id} §f${df.format(Date(r.timestampMs))} §b${r.reporterName} §7→ §c${r.targetName.ifEmpty { "?" }} §7${ReportReason.label(r.reason)} §8@ ${r.worldX},${r.worldY},${r.worldZ}")
                    if (r.note.isNotBlank()) sender.sendMessage("   §8note: §7${r.note}")
                }
            }

            "resolve", "dismiss" -> {
                if (!sender.hasPermission("paintblocks.admin")) { sender.sendMessage("No permission."); return true }
                val id = args.getOrNull(1)?.toLongOrNull() ?: run { sender.sendMessage("Usage: /paint ${args[0]} <id>"); return true }
                val status = if (args[0].lowercase() == "resolve") ReportStatus.RESOLVED else ReportStatus.DISMISSED
                val r = plugin.reports.setStatus(id, status) ?: run { sender.sendMessage("No report with id $id."); return true }
                // Builds the past tense from the typed word, so "resolve" becomes "Resolved" and
                // "dismiss" becomes "Dismissed"; "RESOLVE" gives "RESOLVEd".
                val suffix = if (args[0].endsWith("e", ignoreCase = true)) "d" else "ed"
                sender.sendMessage("${args[0].replaceFirstChar { it.uppercaseChar() }}$suffix report #${r.id}.")
            }

            "tp" -> {
                if (sender !is Player || !sender.hasPermission("paintblocks.admin")) { sender.sendMessage("No permission or not a player."); return true }
                val id = args.getOrNull(1)?.toLongOrNull() ?: run { sender.sendMessage("Usage: /paint tp <id>"); return true }
                val r = plugin.reports.byId(id) ?: run { sender.sendMessage("No report $id."); return true }
                // The offsets put the player at the block's centre and one and a half blocks above
                // its base, in the report's world when it is loaded.
                val world = r.world?.let { plugin.server.getWorld(it) } ?: sender.world
                // For a report at block 10, 64, -3, the player lands at 10.5, 65.5, -2.5.
                sender.teleport(Location(world, r.worldX + 0.5, r.worldY + 1.5, r.worldZ + 0.5))
                sender.sendMessage("Teleported to report #${r.id}.")
            }

            "clearface" -> {
                if (sender !is Player || !sender.hasPermission("paintblocks.admin")) { sender.sendMessage("No permission or not a player."); return true }
                val id = args.getOrNull(1)?.toLongOrNull() ?: run { sender.sendMessage("Usage: /paint clearface <id>"); return true }
                val r = plugin.reports.byId(id) ?: run { sender.sendMessage("No report $id."); return true }
                // The report's coordinates are applied to the world stored in the report, or to the
                // sender's current world for a report stored without one.
                val world = r.world ?: sender.world.uid
                val changed = plugin.store.clearFace(world, r.worldX, r.worldY, r.worldZ, r.face)
                plugin.authorship.clearFace(world, r.worldX, r.worldY, r.worldZ, r.face)
                // shr 4 turns block coordinates into chunk coordinates, so 17 becomes 1 and -1
                // stays -1. Nothing is rebroadcast when that world is not loaded.
                if (changed) plugin.server.getWorld(world)?.let { plugin.messaging.rebroadcastChunk(it, r.worldX shr 4, r.worldZ shr 4) }
                // The report is resolved even when clearFace changed nothing.
                plugin.reports.setStatus(r.id, ReportStatus.RESOLVED)
                sender.sendMessage("Cleared face for report #${r.id}.")
            }

            else -> sender.sendMessage("Unknown subcommand.")
        }
        // Returning true stops Bukkit from printing the command's usage text.
        return true
    }
}
