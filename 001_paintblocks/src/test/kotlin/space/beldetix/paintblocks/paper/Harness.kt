/*
 * Runs the PaintBlocks plugin end to end for the Paper tests. Harness builds a PaperServer over a
 * temporary directory and creates one world, then loads and enables the plugins. Its helpers
 * encode client messages with Codec or ModCodec and send them on channels prefixed "paintblocks:".
 * The tests then read what came back from each player's captured plugin messages through got,
 * notes and pixel. Every block helper works on the UP face at y 63, z 1, and only x varies.
 */
package space.beldetix.paintblocks.paper

import org.bukkit.World
import org.bukkit.command.CommandSender
import org.bukkit.entity.Player
import space.beldetix.paintblocks.common.AdminCommand
import space.beldetix.paintblocks.common.AuthorQuery
import space.beldetix.paintblocks.common.Codec
import space.beldetix.paintblocks.common.Face
import space.beldetix.paintblocks.common.FaceAuthor
import space.beldetix.paintblocks.common.FaceKey
import space.beldetix.paintblocks.common.ModCodec
import space.beldetix.paintblocks.common.ReportReason
import space.beldetix.paintblocks.common.ReportRecord
import space.beldetix.paintblocks.common.Stroke
import standin.paper.PaperServer
import java.io.File

/**
 * The unsigned literal wraps to a negative Int when converted, which matches the Int ARGB pixels
 * that pixel returns.
 */
const val RED = 0xFFFF0000.toInt()

/** The plugin as Paper starts it: the stand-in server reads plugin.yml and enables it; one world. */
class Harness(dir: File) {
    val server = PaperServer(dir)
    // Property initializers run before the init block, so this world exists by the time the plugin
    // is enabled.
    val world: World = server.createWorld("world")
    val data = File(dir, "plugins/PaintBlocks")

    // Loading comes before enabling; each test that builds a Harness gets a plugin that is already
    // running.
    init { server.loadPlugins(); server.enablePlugins() }

    // Players stand at y 64, one block above the stroked blocks at y 63, so x alone sets their
    // distance and chunk.
    fun join(name: String, x: Double = 0.0, op: Boolean = false): Player =
        server.join(name, world, x, 64.0, 0.0).also { it.setOperator(op) }

    fun send(p: Player, channel: String, bytes: ByteArray) = server.sendFromClient(p, "paintblocks:$channel", bytes)

    /** A client's stroke on the top face of block (x, 63, 1). */
    fun stroke(p: Player, x: Int = 1, u: Int = 3, v: Int = 4, argb: Int = RED, r: Int = 1) =
        send(p, "stroke_in", Codec.encodeStroke(Stroke(x, 63, 1, Face.UP, u, v, argb, r)))

    // Only the reporter id, coordinates, face, reason and note matter here; CodecTest shows these
    // are what decodeReportRequest reads back, so the zero and empty fields are placeholders the
    // server never sees.
    fun report(p: Player, x: Int = 1) = send(p, "report", ModCodec.encodeReport(
        ReportRecord(0, p.uniqueId, "", null, "", x, 63, 1, Face.UP, ReportReason.SPAM, "ugly", 0, 0)))

    // Reads the last author_i reply, so any earlier replies to the same player are skipped; this
    // relies on the reply arriving during send.
    fun author(p: Player, x: Int = 1): FaceAuthor {
        send(p, "author_q", ModCodec.encodeAuthorQuery(AuthorQuery(x, 63, 1, Face.UP)))
        return ModCodec.decodeFaceAuthor(p.got("author_i").last())
    }

    fun admin(p: Player, action: Byte, id: Long = 1) =
        send(p, "admin_a", ModCodec.encodeAdminCommand(AdminCommand(action, id)))

    /** Dispatches the command line and returns the messages it sent back. */
    fun cmd(sender: CommandSender, line: String): List<String> {
        // Players keep their own message list; any other sender is treated as the console, whose
        // list is read instead.
        val kept = if (sender is Player) sender.messages() else server.console().messages()
        val before = kept.size
        server.dispatch(sender, line)
        // Drops the messages that existed before dispatch, so only this command's replies are
        // returned.
        return kept.drop(before)
    }

    // Chunk z is fixed at 0 because every helper block has z 1; for example, cx 0 gives
    // data/<world uid>/c.0.0.pbc.
    fun chunkFile(cx: Int = 0) = File(data, "data/${world.uid}/c.$cx.0.pbc")
}

/**
 * Matches the full channel name and keeps arrival order, which is why callers use single() or
 * last().
 */
fun Player.got(channel: String): List<ByteArray> =
    pluginMessages().filter { it.channel() == "paintblocks:$channel" }.map { it.bytes() }

fun Player.notes(): List<String> = got("notify").map { ModCodec.decodeNotify(it) }

/** Pixel (u, v) of the top face of block (1, 63, 1) in a chunk message. */
fun pixel(chunk: ByteArray, u: Int, v: Int): Int? =
    Codec.decodeChunk(chunk).third.faces[FaceKey(1, 63, 1, Face.UP)]?.getPixel(u, v)
