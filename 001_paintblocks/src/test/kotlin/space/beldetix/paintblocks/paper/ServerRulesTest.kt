/*
 * Checks the limits and error paths behind the server jobs, each through a fresh Harness. Strokes
 * are tested against permission, pixel, radius, distance and broadcast range. Reports and admin
 * messages are tested for permission, unknown actions and missing ids. Every /paint subcommand's
 * replies are compared as exact text, both from a player and from the console. The last test
 * restarts the plugin, then has an operator in another world clear faces and teleport, to check
 * that both actions use the report's world.
 */
package space.beldetix.paintblocks.paper

import org.bukkit.Location
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import space.beldetix.paintblocks.common.AdminAction
import space.beldetix.paintblocks.common.Codec
import java.io.File

/** The rules and error paths the server jobs rest on, through the plugin as the stand-in server loads it. */
class ServerRulesTest {
    @TempDir lateinit var dir: File

    // ---- strokes ----

    @Test
    fun `strokes without permission, radius over 8, u or v over 15 or over 36 blocks away are neither stored nor sent`() {
        val h = Harness(dir)
        val alice = h.join("alice"); val bob = h.join("bob")
        // eve is explicitly denied paintblocks.draw, so her stroke must be dropped.
        h.stroke(h.join("eve").also { it.grant("paintblocks.draw", false) })
        // Each stroke breaks one limit: radius 9 (over 8), u or v 16 (over 15), or block x 37, too
        // far from alice at x 0.
        h.stroke(alice, r = 9); h.stroke(alice, u = 16); h.stroke(alice, v = 16); h.stroke(alice, x = 37)
        assertTrue(bob.got("stroke_out").isEmpty())
        // carol's join chunk is empty, so none of the rejected strokes were stored.
        assertTrue(h.join("carol").got("chunk").isEmpty())
        // Every value sits exactly at its limit, and this stroke must be accepted; this pins the
        // bounds as inclusive.
        h.stroke(alice, x = 35, u = 15, v = 15, r = 8)
        assertEquals(1, bob.got("stroke_out").size)
    }

    @Test
    fun `a stroke reaches players up to one chunk past their view distance, in the same world only`() {
        val h = Harness(dir)
        val alice = h.join("alice")
        // edge stands at x 176, in chunk 11, and beyond at x 192, in chunk 12; the stroke is in
        // chunk 0.
        val edge = h.join("edge", x = 11 * 16.0); val beyond = h.join("beyond", x = 12 * 16.0)
        // elsewhere stands at the same coordinates but in a different world, so world membership
        // alone must exclude it.
        val elsewhere = h.server.join("elsewhere", h.server.createWorld("other"), 0.0, 64.0, 0.0)
        h.stroke(alice)
        assertEquals(1, edge.got("stroke_out").size)
        assertTrue(beyond.got("stroke_out").isEmpty() && elsewhere.got("stroke_out").isEmpty())
    }

    @Test
    fun `an erase clears the face's author`() {
        val h = Harness(dir)
        val alice = h.join("alice")
        // An ARGB of 0 counts as erasing, and it removes the face's recorded author.
        h.stroke(alice); h.stroke(alice, argb = 0)
        assertNull(h.author(alice).author)
    }

    // ---- reports and admin messages ----

    @Test
    fun `a report without permission is refused and not stored`() {
        val h = Harness(dir)
        // Denying paintblocks.report must produce a refusal notice and store nothing.
        val alice = h.join("alice").also { it.grant("paintblocks.report", false) }
        h.report(alice)
        assertEquals(listOf("You don't have permission to submit reports."), alice.notes())
        assertEquals(listOf("No open reports."), h.cmd(h.server.console(), "paint reports"))
    }

    @Test
    fun `admin list and action messages from a non-admin are ignored`() {
        val h = Harness(dir)
        val alice = h.join("alice")
        h.report(alice)
        // alice is not an operator, so both the list request and the action must be ignored.
        h.send(alice, "admin_l", byteArrayOf(0)); h.admin(alice, AdminAction.RESOLVE)
        assertTrue(alice.got("admin_d").isEmpty())
        // Her notices hold only the confirmation of her own report; the ignored messages send no
        // refusal back.
        assertEquals(listOf("Report submitted (#1). Thank you."), alice.notes())
        assertEquals("§e§lOpen reports (1):", h.cmd(h.server.console(), "paint reports")[0])
    }

    @Test
    fun `an unknown admin action is named back with the list, a missing report without it`() {
        val h = Harness(dir)
        val mod = h.join("mod", op = true)
        h.report(mod)
        // Action 7 matches no known action; id 9 matches no report.
        h.admin(mod, 7); h.admin(mod, AdminAction.RESOLVE, id = 9)
        assertEquals(listOf("Report submitted (#1). Thank you.", "Unknown admin action 7.", "Report #9 not found."), mod.notes())
        // Only the unknown action is followed by a list; the missing report gets its notice but no
        // list.
        assertEquals(1, mod.got("admin_d").size)
    }

    // ---- /paint ----

    @Test
    fun `paint with no argument shows its usage, an unknown subcommand is named`() {
        val h = Harness(dir)
        val alice = h.join("alice")
        assertEquals(listOf("/paint <reload|clear|info|reports|resolve|dismiss|tp|clearface>"), h.cmd(alice, "/paint"))
        assertEquals(listOf("Unknown subcommand."), h.cmd(alice, "/paint paint"))
    }

    @Test
    fun `admin subcommands refuse players without permission and the console where a player is needed`() {
        val h = Harness(dir)
        val alice = h.join("alice"); val console = h.server.console()
        h.report(alice)
        // Each of these subcommands checks permission first and gives the same refusal to a player
        // without it.
        for (sub in listOf("clear", "reports", "resolve 1", "dismiss 1"))
            assertEquals(listOf("No permission."), h.cmd(alice, "/paint $sub"))
        // tp and clearface need both permission and a player, so the console and alice get the
        // same combined refusal.
        for (sub in listOf("tp 1", "clearface 1")) for (sender in listOf(alice, console))
            assertEquals(listOf("No permission or not a player."), h.cmd(sender, "/paint $sub"))
        // The console passes the permission check, but clear still needs a player, while reports
        // works from the console.
        assertEquals(listOf("Run as a player."), h.cmd(console, "paint clear"))
        assertEquals("§e§lOpen reports (1):", h.cmd(console, "paint reports")[0])
    }

    @Test
    fun `a missing or unknown report id is answered`() {
        val h = Harness(dir)
        val mod = h.join("mod", op = true)
        // A missing id and a non-numeric one ("x") both produce the usage line.
        assertEquals(listOf("Usage: /paint resolve <id>"), h.cmd(mod, "/paint resolve"))
        assertEquals(listOf("Usage: /paint dismiss <id>"), h.cmd(mod, "/paint dismiss x"))
        assertEquals(listOf("No report with id 5."), h.cmd(mod, "/paint resolve 5"))
        assertEquals(listOf("Usage: /paint tp <id>"), h.cmd(mod, "/paint tp"))
        // tp and clearface word the missing report differently from resolve.
        assertEquals(listOf("No report 5."), h.cmd(mod, "/paint tp 5"))
        assertEquals(listOf("Usage: /paint clearface <id>"), h.cmd(mod, "/paint clearface"))
        assertEquals(listOf("No report 5."), h.cmd(mod, "/paint clearface 5"))
    }

    @Test
    fun `resolve and dismiss reply in the past tense and close the report`() {
        val h = Harness(dir)
        h.report(h.join("alice"))
        val console = h.server.console()
        // Dismissing a report that is already resolved still replies, and no report stays open
        // afterwards.
        assertEquals(listOf("Resolved report #1."), h.cmd(console, "paint resolve 1"))
        assertEquals(listOf("Dismissed report #1."), h.cmd(console, "paint dismiss 1"))
        assertEquals(listOf("No open reports."), h.cmd(console, "paint reports"))
    }

    @Test
    fun `clearface on an unpainted face sends no chunk but still resolves the report`() {
        val h = Harness(dir)
        val mod = h.join("mod", op = true)
        // The report targets the unpainted block x 5, so clearing it has nothing to change.
        h.report(mod, x = 5)
        mod.pluginMessages().clear()
        assertEquals(listOf("Cleared face for report #1."), h.cmd(mod, "/paint clearface 1"))
        assertTrue(mod.got("chunk").isEmpty())
        assertEquals(listOf("No open reports."), h.cmd(mod, "/paint reports"))
    }

    @Test
    fun `clearing and teleporting from another world act on the report's world, also after a restart`() {
        // The first run paints x 1 and x 2 and reports both, so after the restart the report ids 1
        // and 2 point at those faces.
        Harness(dir).run {
            val alice = join("alice")
            stroke(alice, x = 1); stroke(alice, x = 2); report(alice, x = 1); report(alice, x = 2)
            server.disablePlugins()
        }
        val h = Harness(dir)
        val alice = h.join("alice")
        val nether = h.server.createWorld("nether")
        // The operator stands in a different world, so any action that used the operator's own
        // world would miss the painted faces.
        val mod = h.server.join("mod", nether, 1.0, 64.0, 1.0).also { it.setOperator(true) }
        h.admin(mod, AdminAction.CLEAR_FACE, id = 1)
        h.cmd(mod, "/paint clearface 2")
        // alice's first chunk is the join chunk with 2 faces. Then come one after each clear, with
        // 1 and then 0 faces, so both clears changed the report's world.
        assertEquals(listOf(2, 1, 0), alice.got("chunk").map { Codec.decodeChunk(it).third.faces.size })
        h.cmd(mod, "/paint tp 1")
        // The command teleport moves mod across worlds to the report's world.
        assertSame(h.world, mod.world)
        // mod is sent back to the other world so that the mod-side TELEPORT action is tested on
        // its own.
        mod.teleport(Location(nether, 1.0, 64.0, 1.0))
        h.admin(mod, AdminAction.TELEPORT, id = 2)
        assertSame(h.world, mod.world)
    }
}
