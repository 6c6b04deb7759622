package space.beldetix.paintblocks.paper

import org.bukkit.Chunk
import org.bukkit.entity.Player
import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import org.bukkit.event.player.PlayerJoinEvent
import org.bukkit.event.player.PlayerQuitEvent
import org.bukkit.event.world.ChunkLoadEvent
import org.bukkit.event.world.ChunkUnloadEvent
import org.bukkit.plugin.java.JavaPlugin
import space.beldetix.paintblocks.paper.net.PluginMessaging
import space.beldetix.paintblocks.paper.store.AuthorshipStore
import space.beldetix.paintblocks.paper.store.PaintStore
import space.beldetix.paintblocks.paper.store.ReportStore

/**
 * Main plugin for the paint layer: stores canvases, authorship and reports,
 * and sends stored canvases to players.
 */
class PaintBlocksPlugin : JavaPlugin(), Listener {

    lateinit var store: PaintStore
        private set
    lateinit var messaging: PluginMessaging
        private set
    lateinit var authorship: AuthorshipStore
        private set
    lateinit var reports: ReportStore
        private set

    override fun onEnable() {
        dataFolder.mkdirs()
        store = PaintStore(dataFolder.resolve("data"))
        authorship = AuthorshipStore(dataFolder.resolve("data"))
        reports = ReportStore(dataFolder.resolve("reports.dat"))
        messaging = PluginMessaging(this)
        messaging.register()

        server.pluginManager.registerEvents(this, this)
        getCommand("paint")?.setExecutor(PaintCommand(this))

        // Flush reports and authorship once a minute; failures are ignored.
        server.scheduler.runTaskTimerAsynchronously(this, {
            // Each flush is wrapped separately, so a failure in reports still lets authorship
            // flush on the same run.
            runCatching { reports.flush() }
            runCatching { authorship.flushAll() }
        }, 20L * 60, 20L * 60)

        logger.info("PaintBlocks enabled")
    }

    override fun onDisable() {
        // Each store is checked before use because onDisable can run after onEnable failed
        // partway, leaving later fields unassigned.
        if (::store.isInitialized) store.flushAll()
        if (::reports.isInitialized) reports.flush()
        if (::authorship.isInitialized) authorship.flushAll()
        logger.info("PaintBlocks disabled")
    }

    // ===== Welcome: send stored canvases for all loaded chunks to the joiner =====
    @EventHandler
    fun onJoin(e: PlayerJoinEvent) {
        // Say hello first.
        messaging.sendHello(e.player)
        // Then push stored canvases for every loaded chunk of the player's world.
        for (chunk in e.player.world.loadedChunks) {
            // Chunks with no stored canvas are skipped, so the joiner receives messages only for
            // painted chunks.
            val canvas = store.get(e.player.world.uid, chunk.x, chunk.z) ?: continue
            messaging.sendChunk(e.player, chunk.x, chunk.z, canvas)
        }
    }

    @EventHandler
    fun onQuit(e: PlayerQuitEvent) {
        messaging.onPlayerQuit(e.player)
    }

    // ===== Send the stored canvas to nearby players whenever a chunk loads =====
    @EventHandler
    fun onChunkLoad(e: ChunkLoadEvent) {
        val canvas = store.get(e.world.uid, e.chunk.x, e.chunk.z) ?: return
        for (p in e.world.players) {
            // Only players whose square around their own chunk covers the loaded chunk are sent
            // the canvas; others in the world get nothing.
            if (p.isChunkSent(e.chunk)) messaging.sendChunk(p, e.chunk.x, e.chunk.z, canvas)
        }
    }

    @EventHandler
    fun onChunkUnload(e: ChunkUnloadEvent) {
        // Flush the chunk's canvas when it unloads.
        store.flushChunk(e.world.uid, e.chunk.x, e.chunk.z)
    }

    private fun Player.isChunkSent(chunk: Chunk): Boolean {
        val cx = location.blockX shr 4
        // Block coordinates shift right by 4 to give the chunk index, so blockX -33 gives chunk
        // -3, since the shift rounds toward negative infinity.
        val cz = location.blockZ shr 4
        // The range is one wider than the view distance: with viewDistance 10 and the player in
        // chunk 0, chunks -11 through 11 count as sent on each axis.
        val r = viewDistance + 1
        return chunk.x in (cx - r)..(cx + r) && chunk.z in (cz - r)..(cz + r)
    }
}
