package space.beldetix.paintblocks.paper.net

import org.bukkit.Location
import org.bukkit.World
import org.bukkit.entity.Player
import org.bukkit.plugin.messaging.PluginMessageListener
import space.beldetix.paintblocks.common.AdminAction
import space.beldetix.paintblocks.common.ChunkCanvas
import space.beldetix.paintblocks.common.Codec
import space.beldetix.paintblocks.common.FaceAuthor
import space.beldetix.paintblocks.common.ModCodec
import space.beldetix.paintblocks.common.Protocol
import space.beldetix.paintblocks.common.ReportReason
import space.beldetix.paintblocks.common.ReportStatus
import space.beldetix.paintblocks.common.Stroke
import space.beldetix.paintblocks.paper.PaintBlocksPlugin

/**
 * Server-side plugin channel handling.
 *
 * Outgoing (server -> client):
 *   paintblocks:hello         -- hello with byte 1
 *   paintblocks:chunk         -- full chunk canvas
 *   paintblocks:stroke_out    -- encoded Stroke broadcast
 *   paintblocks:author_i      -- face author info
 *   paintblocks:admin_d       -- admin report list
 *   paintblocks:notify        -- short message
 *
 * Incoming (client -> server):
 *   paintblocks:hello         -- ignored
 *   paintblocks:stroke_in     -- encoded Stroke
 *   paintblocks:author_q      -- author query
 *   paintblocks:report        -- report request
 *   paintblocks:admin_l       -- admin list request
 *   paintblocks:admin_a       -- admin action
 */
class PluginMessaging(private val plugin: PaintBlocksPlugin) : PluginMessageListener {

    fun register() {
        val msg = plugin.server.messenger
        msg.registerOutgoingPluginChannel(plugin, Protocol.CHANNEL_HELLO)
        msg.registerOutgoingPluginChannel(plugin, Protocol.CHANNEL_CHUNK)
        msg.registerOutgoingPluginChannel(plugin, Protocol.CHANNEL_STROKE_OUT)
        msg.registerIncomingPluginChannel(plugin, Protocol.CHANNEL_HELLO, this)
        msg.registerIncomingPluginChannel(plugin, Protocol.CHANNEL_STROKE_IN, this)
        // Moderation response channels + notify
        msg.registerOutgoingPluginChannel(plugin, Protocol.CHANNEL_AUTHOR_INFO)
        msg.registerOutgoingPluginChannel(plugin, Protocol.CHANNEL_ADMIN_DATA)
        msg.registerOutgoingPluginChannel(plugin, Protocol.CHANNEL_NOTIFY)
        // Moderation request channels (client -> server)
        msg.registerIncomingPluginChannel(plugin, Protocol.CHANNEL_AUTHOR_QUERY, this)
        msg.registerIncomingPluginChannel(plugin, Protocol.CHANNEL_REPORT, this)
        msg.registerIncomingPluginChannel(plugin, Protocol.CHANNEL_ADMIN_LIST, this)
        msg.registerIncomingPluginChannel(plugin, Protocol.CHANNEL_ADMIN_ACT, this)
    }

    fun onPlayerQuit(player: Player) { /* nothing to clean up */ }

    fun sendHello(player: Player) {
        val payload = byteArrayOf(Protocol.VERSION.toByte())
        // Send failures, for example a client that has not registered the channel, are swallowed.
        runCatching { player.sendPluginMessage(plugin, Protocol.CHANNEL_HELLO, payload) }
    }

    /** Ship a chunk's full canvas to a single player. */
    fun sendChunk(player: Player, cx: Int, cz: Int, canvas: ChunkCanvas) {
        val data = Codec.encodeChunk(cx, cz, canvas)
        // Skip oversized payloads.
        if (data.size > Protocol.MAX_PAYLOAD_BYTES) {
            plugin.logger.warning("Chunk paint payload too large ($cx,$cz size=${data.size}); skipping")
            return
        }
        runCatching { player.sendPluginMessage(plugin, Protocol.CHANNEL_CHUNK, data) }
    }

    /** Broadcast a single stroke to all players in range of the chunk. */
    fun broadcastStroke(stroke: Stroke, world: World) {
        val data = Codec.encodeStroke(stroke)
        // shr 4 is floor division by 16, so negative coordinates land in the right chunk: worldX
        // 37 gives chunk 2, worldX -1 gives chunk -1, not 0.
        val cx = stroke.worldX shr 4
        val cz = stroke.worldZ shr 4
        for (p in world.players) {
            val pcx = p.location.blockX shr 4
            val pcz = p.location.blockZ shr 4
            val vd = p.viewDistance    // chunks
            // The range is one chunk wider than the view distance on each side, so edge chunks
            // still get the stroke. With vd 10 and pcx 0, chunks -11..11 qualify.
            if (cx in (pcx - vd - 1)..(pcx + vd + 1) && cz in (pcz - vd - 1)..(pcz + vd + 1)) {
                runCatching { p.sendPluginMessage(plugin, Protocol.CHANNEL_STROKE_OUT, data) }
            }
        }
    }

    fun notify(player: Player, msg: String) {
        // If the plugin channel send throws, the message falls back to plain chat with a prefix.
        runCatching { player.sendPluginMessage(plugin, Protocol.CHANNEL_NOTIFY, ModCodec.encodeNotify(msg)) }
            .onFailure { player.sendMessage("[PaintBlocks] $msg") }
    }

    /** Re-broadcast a chunk to nearby players (after an admin clears a face). */
    fun rebroadcastChunk(world: World, cx: Int, cz: Int) {
        // A missing canvas is sent as an empty ChunkCanvas, so clients replace their stale paint
        // instead of keeping it.
        val canvas = plugin.store.get(world.uid, cx, cz) ?: ChunkCanvas()
        for (p in world.players) {
            val pcx = p.location.blockX shr 4
            val pcz = p.location.blockZ shr 4
            val vd = p.viewDistance
            if (cx in (pcx - vd - 1)..(pcx + vd + 1) &&
                cz in (pcz - vd - 1)..(pcz + vd + 1)
            ) sendChunk(p, cx, cz, canvas)
        }
    }

    override fun onPluginMessageReceived(channel: String, player: Player, message: ByteArray) {
        when (channel) {
            Protocol.CHANNEL_HELLO -> { /* ignored */
            }
            Protocol.CHANNEL_STROKE_IN -> handleStroke(player, message)
            Protocol.CHANNEL_AUTHOR_QUERY -> handleAuthorQuery(player, message)
            Protocol.CHANNEL_REPORT -> handleReport(player, message)
            Protocol.CHANNEL_ADMIN_LIST -> handleAdminList(player)
            Protocol.CHANNEL_ADMIN_ACT -> handleAdminAct(player, message)
        }
    }

    private fun handleStroke(player: Player, message: ByteArray) {
        // Players without draw permission are ignored without any notice.
        if (!player.hasPermission("paintblocks.draw")) return
        // Undecodable payloads are dropped silently, and so are the range checks that follow. The
        // sender gets no feedback.
        val stroke = runCatching { Codec.decodeStroke(message) }.getOrNull() ?: return
        // Sanity checks. Reject out-of-range strokes.
        if (stroke.radiusPx > 8) return
        // u and v must both fall in 0..15, and the radius must be at most 8.
        if (stroke.u !in 0 until Protocol.FACE_RESOLUTION || stroke.v !in 0 until Protocol.FACE_RESOLUTION) return
        val dist2 = player.location.distanceSquared(
            Location(player.world, stroke.worldX + 0.5, stroke.worldY + 0.5, stroke.worldZ + 0.5)
        )
        // This compares squared distances to avoid a square root. The limit is 36 * 36 = 1296,
        // measured to the block centre.
        if (dist2 > 36 * 36) return  // 36-block reach

        // The stroke is stored before authorship is updated and before the broadcast, so nearby
        // clients only receive strokes the store already holds.
        plugin.store.applyStroke(player.world.uid, stroke)

        // Track the painter so reports can be linked to a player. Alpha 0 means "erase", so we clear the face's author.
        val isErase = (stroke.argb ushr 24) == 0
        if (!isErase) {
            plugin.authorship.record(
                player.world.uid, stroke.worldX, stroke.worldY, stroke.worldZ,
                stroke.face, player.uniqueId, player.name
            )
        } else {
            plugin.authorship.clearFace(
                player.world.uid, stroke.worldX, stroke.worldY, stroke.worldZ, stroke.face
            )
        }
        broadcastStroke(stroke, player.world)
    }

    // -- Moderation handlers ------------------------------------------

    /** Client asked who painted a specific face -- reply with the recorded author. */
    private fun handleAuthorQuery(player: Player, message: ByteArray) {
        val q = runCatching { ModCodec.decodeAuthorQuery(message) }.getOrNull() ?: return
        val entry = plugin.authorship.lookup(player.world.uid, q.worldX, q.worldY, q.worldZ, q.face)
        val info = entry?.let {
            FaceAuthor(q.worldX, q.worldY, q.worldZ, q.face, it.author, it.authorName, it.timestampMs)
        } ?: FaceAuthor(q.worldX, q.worldY, q.worldZ, q.face, null, "", 0L)
        runCatching { player.sendPluginMessage(plugin, Protocol.CHANNEL_AUTHOR_INFO, ModCodec.encodeFaceAuthor(info)) }
    }

    /** A player filed a report. Resolve the target author server-side, then notify mods. */
    private fun handleReport(player: Player, message: ByteArray) {
        if (!player.hasPermission("paintblocks.report")) {
            notify(player, "You don't have permission to submit reports."); return
        }
        // A malformed report is dropped after the permission check, so the reporter gets no
        // confirmation.
        val req = runCatching { ModCodec.decodeReportRequest(message) }.getOrNull() ?: return
        // Best-effort author lookup -- may be null if no author is recorded.
        val entry = plugin.authorship.lookup(player.world.uid, req.worldX, req.worldY, req.worldZ, req.face)
        val saved = plugin.reports.submit(
            player.uniqueId,
            player.name,
            entry?.author,
            entry?.authorName ?: "",
            req.worldX, req.worldY, req.worldZ, req.face,
            req.reason, req.note, player.world.uid
        )
        plugin.logger.info("Report #${saved.id} from ${player.name}: ${ReportReason.label(saved.reason)} " +
            "@ ${saved.worldX},${saved.worldY},${saved.worldZ} target=${saved.targetName.ifEmpty { "?" }}")
        notify(player, "Report submitted (#${saved.id}). Thank you.")
        // Notify any online admins.
        val adminNote = "[PaintBlocks] New report #${saved.id}: ${ReportReason.label(saved.reason)} by ${player.name}"
        // Only online players with admin permission get the chat alert. Offline admins see the
        // report when they next list reports.
        plugin.server.onlinePlayers.forEach { op ->
            if (op.hasPermission("paintblocks.admin")) op.sendMessage(adminNote)
        }
    }

    /** Mod opened the admin panel; ship the open report list. */
    private fun handleAdminList(player: Player) {
        if (!player.hasPermission("paintblocks.admin")) return
        // Open reports only, at most one admin page of them.
        val records = plugin.reports.list(ReportStatus.OPEN, Protocol.ADMIN_PAGE_SIZE)
        runCatching { player.sendPluginMessage(plugin, Protocol.CHANNEL_ADMIN_DATA, ModCodec.encodeAdminList(records)) }
    }

    /** Mod acted on a single report. Supports RESOLVE/DISMISS/CLEAR_FACE/TELEPORT. */
    private fun handleAdminAct(player: Player, message: ByteArray) {
        if (!player.hasPermission("paintblocks.admin")) return
        val cmd = runCatching { ModCodec.decodeAdminCommand(message) }.getOrNull() ?: return
        val report = plugin.reports.byId(cmd.reportId) ?: run {
            notify(player, "Report #${cmd.reportId} not found."); return
        }
        // Any action code not listed here only produces a notice.
        when (cmd.action) {
            AdminAction.RESOLVE -> {
                plugin.reports.setStatus(report.id, ReportStatus.RESOLVED)
                notify(player, "Resolved #${report.id}.")
            }
            AdminAction.DISMISS -> {
                plugin.reports.setStatus(report.id, ReportStatus.DISMISSED)
                notify(player, "Dismissed #${report.id}.")
            }
            AdminAction.CLEAR_FACE -> {
                // The face is cleared in the report's world; a report stored without one uses the
                // admin's world.
                val world = report.world ?: player.world.uid
                val cleared = plugin.store.clearFace(
                    world, report.worldX, report.worldY, report.worldZ, report.face
                )
                plugin.authorship.clearFace(
                    world, report.worldX, report.worldY, report.worldZ, report.face
                )
                // The chunk is only re-sent when the store reports something was cleared. The
                // report is resolved either way.
                if (cleared) {
                    val cx = report.worldX shr 4; val cz = report.worldZ shr 4
                    plugin.server.getWorld(world)?.let { rebroadcastChunk(it, cx, cz) }
                }
                // Erasing resolves the report as well.
                plugin.reports.setStatus(report.id, ReportStatus.RESOLVED)
                notify(player, "Cleared painted face and resolved #${report.id}.")
            }
            AdminAction.TELEPORT -> {
                // The +0.5 offsets centre the player on the block, and +1.5 on Y places them
                // standing on top of it, in the report's world when it is loaded.
                val world = report.world?.let { plugin.server.getWorld(it) } ?: player.world
                val loc = Location(world, report.worldX + 0.5, report.worldY + 1.5, report.worldZ + 0.5)
                player.teleport(loc)
                notify(player, "Teleported to report #${report.id}.")
            }
            else -> notify(player, "Unknown admin action ${cmd.action}.")
        }
        // Always refresh the panel so the mod sees their changes.
        handleAdminList(player)
    }
}
