/*
 * Checks the plugin's server jobs S1 to S10, one test each. Every test builds a fresh Harness on
 * its own temporary directory. It has players join, send strokes, reports, queries or admin
 * messages, and then checks three things: the plugin messages each player received, the chat or
 * command replies, and the files under the data folder. S1 and S10 also follow the plugin across
 * disable, and S10 across a second Harness enabled on the same directory, to check what is flushed
 * and read back.
 */
package space.beldetix.paintblocks.paper

import org.junit.jupiter.api.Assertions.assertArrayEquals
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import space.beldetix.paintblocks.common.AdminAction
import space.beldetix.paintblocks.common.Codec
import space.beldetix.paintblocks.common.Face
import space.beldetix.paintblocks.common.ModCodec
import space.beldetix.paintblocks.common.Stroke
import java.io.File

/** One test per server job S1..S10, each through the plugin as the stand-in server loads it. */
class ServerJobsTest {
    /**
     * JUnit creates a new directory for each test, so no paint, reports or counters carry over
     * between tests.
     */
    @TempDir lateinit var dir: File

    @Test
    fun `S1 enable makes the data folder, reports and authorship flush each minute, disable flushes all`() {
        val h = Harness(dir)
        assertTrue(h.data.isDirectory)
        val alice = h.join("alice")
        h.stroke(alice); h.report(alice)
        // At 20 ticks per second a minute is 1200 ticks; 1199 stops one tick short, so the timed
        // flush has not run yet.
        h.server.tick(20 * 60 - 1)
        assertFalse(File(h.data, "reports.dat").exists())
        h.server.tick(1)
        assertTrue(File(h.data, "reports.dat").exists())
        assertTrue(File(h.data, "data/${h.world.uid}/authors.dat").exists())
        // The timed flush writes reports and authorship but not chunk paint; the chunk file
        // appears only when the plugin is disabled.
        assertFalse(h.chunkFile().exists())
        h.server.disablePlugins()
        assertTrue(h.chunkFile().exists())
    }

    @Test
    fun `S2 a joining player gets hello, then each painted loaded chunk`() {
        val h = Harness(dir)
        val alice = h.join("alice")
        // Block x 20 lies in chunk 1 (20 / 16 = 1) and x 1 in chunk 0, so bob should get two
        // separate chunk messages.
        h.stroke(alice, x = 1); h.stroke(alice, x = 20)
        val bob = h.join("bob")
        // Hello must come before any chunk, and unpainted chunks send nothing, so exactly two
        // chunk messages follow.
        assertEquals(listOf("hello", "chunk", "chunk"), bob.pluginMessages().map { it.channel().substringAfter(':') })
        // The hello payload is the single byte 1, the same protocol number that /paint info prints
        // in S9.
        assertArrayEquals(byteArrayOf(1), bob.got("hello").single())
        val chunks = bob.got("chunk")
        assertEquals(setOf(0, 1), chunks.map { Codec.decodeChunk(it).first }.toSet())
        // Only chunk 0 holds face (1,63,1); pixel returns null for the chunk 1 message, so
        // firstNotNullOf picks chunk 0.
        assertEquals(RED, chunks.firstNotNullOf { pixel(it, 3, 4) })
    }

    @Test
    fun `S3 a loading chunk goes to players whose view covers it, an unloading one is written`() {
        val h = Harness(dir)
        // far stands at x 5000, in chunk 312, so it must not receive chunk 0 when that chunk
        // loads.
        val alice = h.join("alice"); val far = h.join("far", x = 5000.0)
        h.stroke(alice)
        // Unloading must write the painted chunk to disk before it is dropped, or the reload below
        // would show nothing.
        h.world.unloadChunk(0, 0)
        assertTrue(h.chunkFile().exists())
        // Clearing the captured messages leaves only what the reload sends.
        alice.pluginMessages().clear(); far.pluginMessages().clear()
        h.world.loadChunk(0, 0)
        assertEquals(RED, pixel(alice.got("chunk").single(), 3, 4))
        assertTrue(far.pluginMessages().isEmpty())
    }

    @Test
    fun `S4 a stroke is stored, its author recorded and it is broadcast`() {
        val h = Harness(dir)
        // bob stands in the same chunk as the stroke, so the broadcast reaches him as well as the
        // sender.
        val alice = h.join("alice"); val bob = h.join("bob", x = 10.0)
        val bytes = Codec.encodeStroke(Stroke(1, 63, 1, Face.UP, 3, 4, RED, 1))
        h.send(alice, "stroke_in", bytes)
        // The broadcast repeats the incoming bytes exactly, and it goes back to the sender too.
        assertArrayEquals(bytes, alice.got("stroke_out").single())
        assertArrayEquals(bytes, bob.got("stroke_out").single())
        assertEquals("alice", h.author(bob).authorName)
        // carol joins after the stroke, so her join chunk shows what was stored. The diagonal
        // pixel (4,5) is outside radius 1 and stays 0.
        val chunk = h.join("carol").got("chunk").single()
        // radius 1 covers the centre and its four neighbours
        assertEquals(listOf(RED, RED, 0), listOf(pixel(chunk, 3, 4), pixel(chunk, 3, 5), pixel(chunk, 4, 5)))
    }

    @Test
    fun `S5 an author query is answered with the face's painter, or none`() {
        val h = Harness(dir)
        val alice = h.join("alice")
        h.stroke(alice)
        val info = h.author(alice)
        assertEquals(listOf(1, 63, 1), listOf(info.worldX, info.worldY, info.worldZ))
        assertEquals(alice.uniqueId, info.author)
        assertEquals("alice", info.authorName)
        // The stored timestamp is a real clock time, not zero.
        assertTrue(info.timestampMs > 0)
        // Block x 2 was never painted, so the reply has a null author and an empty name instead of
        // being absent.
        val none = h.author(alice, x = 2)
        assertNull(none.author)
        assertEquals("", none.authorName)
    }

    @Test
    fun `S6 a report is stored with the painter, the reporter notified and online admins alerted`() {
        val h = Harness(dir)
        // Only mod is an operator, so mod alone gets the chat alert.
        val bob = h.join("bob"); val alice = h.join("alice"); val mod = h.join("mod", op = true)
        h.stroke(bob); h.report(alice)
        // Report ids start at 1, and the reporter's confirmation comes over the notify channel,
        // not chat.
        assertEquals(listOf("Report submitted (#1). Thank you."), alice.notes())
        assertEquals(listOf("[PaintBlocks] New report #1: Spam by alice"), mod.messages())
        assertTrue(alice.messages().isEmpty() && bob.messages().isEmpty())
        // Row [1] follows the header. It shows the reporter, then the painter found from stored
        // authorship, then the reason and the coordinates.
        assertTrue(h.cmd(h.server.console(), "paint reports")[1].contains("§balice §7→ §cbob §7Spam §8@ 1,63,1"))
    }

    @Test
    fun `S7 an admin's list request is answered with the open reports`() {
        val h = Harness(dir)
        val alice = h.join("alice"); val mod = h.join("mod", op = true)
        // The two reports get ids 1 and 2; resolving 1 from the console leaves only 2 open.
        h.report(alice, x = 1); h.report(alice, x = 2)
        h.cmd(h.server.console(), "paint resolve 1")
        // The list request is the single byte 0.
        h.send(mod, "admin_l", byteArrayOf(0))
        val list = ModCodec.decodeAdminList(mod.got("admin_d").single())
        assertEquals(listOf(2L), list.map { it.id })
        assertEquals("alice", list[0].reporterName)
        assertEquals(2, list[0].worldX)
    }

    @Test
    fun `S8 admin actions teleport, clear the face, resolve and dismiss, each followed by the list`() {
        val h = Harness(dir)
        // mod starts at x 100, so a teleport to block x 1 is visible in the location.
        val alice = h.join("alice"); val mod = h.join("mod", x = 100.0, op = true)
        h.stroke(alice); h.report(alice)
        h.admin(mod, AdminAction.TELEPORT)
        assertEquals(listOf(1, 1), listOf(mod.location.blockX, mod.location.blockZ))
        alice.pluginMessages().clear()
        h.admin(mod, AdminAction.CLEAR_FACE)
        // Clearing the face re-sends chunk 0 with no faces left, and the face's author is removed
        // as well.
        assertTrue(Codec.decodeChunk(alice.got("chunk").single()).third.faces.isEmpty())
        assertNull(h.author(alice).author)
        // Resolve and dismiss still answer even though CLEAR_FACE has already resolved report 1.
        h.admin(mod, AdminAction.RESOLVE); h.admin(mod, AdminAction.DISMISS)
        assertEquals(listOf("Teleported to report #1.", "Cleared painted face and resolved #1.", "Resolved #1.", "Dismissed #1."), mod.notes())
        // One list follows each action. Only the list after TELEPORT still holds the open report;
        // CLEAR_FACE resolved it, so the next three lists are empty.
        assertEquals(listOf(1, 0, 0, 0), mod.got("admin_d").map { ModCodec.decodeAdminList(it).size })
    }

    @Test
    fun `S9 paint command info, reload, clear, reports and tp`() {
        val h = Harness(dir)
        val mod = h.join("mod", op = true)
        // The report targets block x 5, which nobody painted, so the painter shows as "?" below.
        h.stroke(mod); h.report(mod, x = 5)
        assertEquals(listOf("PaintBlocks v1.0.0 — protocol v1"), h.cmd(mod, "/paint info"))
        // Reload flushes everything dirty, so the chunk file and the reports file both exist
        // straight after it.
        assertEquals(listOf("PaintBlocks: flushed all dirty data."), h.cmd(mod, "/paint reload"))
        assertTrue(h.chunkFile().exists() && File(h.data, "reports.dat").exists())
        // Clear deletes the world's stored paint, so the chunk file is gone and a new joiner gets
        // no chunk.
        assertEquals(listOf("Cleared paint data for world world."), h.cmd(mod, "/paint clear"))
        assertFalse(h.chunkFile().exists())
        assertTrue(h.join("bob").got("chunk").isEmpty())
        val reports = h.cmd(mod, "/paint reports")
        assertEquals("§e§lOpen reports (1):", reports[0])
        // The first report line is checked only at its start and end, so the text between them is
        // not part of the rule.
        assertTrue(reports[1].startsWith("§7#1 ") && reports[1].endsWith("§bmod §7→ §c? §7Spam §8@ 5,63,1"))
        assertEquals("   §8note: §7ugly", reports[2])
        assertEquals(listOf("Teleported to report #1."), h.cmd(mod, "/paint tp 1"))
        assertEquals(listOf(5, 1), listOf(mod.location.blockX, mod.location.blockZ))
    }

    @Test
    fun `S10 paint, authorship and reports are read back after disable and a new enable`() {
        // The first plugin instance paints and reports, then disable flushes it all to disk before
        // the second Harness reads the same directory.
        Harness(dir).run {
            val alice = join("alice")
            stroke(alice); report(join("bob"))
            server.disablePlugins()
        }
        val h = Harness(dir)
        val carol = h.join("carol")
        assertEquals(RED, pixel(carol.got("chunk").single(), 3, 4))
        assertEquals("alice", h.author(carol).authorName)
        // Both the reporter and the painter name survive the restart.
        assertTrue(h.cmd(h.server.console(), "paint reports")[1].contains("§bbob §7→ §calice"))
        h.report(carol)
        // The id counter continues from the stored reports, so the next report after the restart
        // is #2, not #1 again.
        assertEquals(listOf("Report submitted (#2). Thank you."), carol.notes())
    }
}
