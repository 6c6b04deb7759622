/*
 * Exercises each paint-mode tool on the north face of a block of its own, all on one host joined
 * to a server. Mouse positions come from texel coordinates through K, and tools are picked by
 * clicking the panel. Results are read from the client store's set of painted texels and from the
 * stroke_in payloads sent to the server. Tool state in PaintTool, such as colour, mode and mirror,
 * is shared by all tests. Each test opens paint mode if needed and clears the sent list first.
 */
package space.beldetix.paintblocks.fabric

import java.nio.file.Files
import kotlin.math.tan
import net.minecraft.class_2338
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import org.lwjgl.glfw.GLFW
import space.beldetix.paintblocks.common.Codec
import space.beldetix.paintblocks.common.Face
import space.beldetix.paintblocks.common.Stroke
import space.beldetix.paintblocks.fabric.input.PaintTool
import space.beldetix.paintblocks.fabric.store.ClientPaintStore
import space.beldetix.paintblocks.fabric.ui.PaintModeScreen
import standin.minecraft.MinecraftHost

/**
 * C5 part 1: paint mode (H) tools used on the north face of a block 2.5 blocks in front of the eye, each
 * test on a block of its own: brush/erase drag, bucket, line/rectangle/ellipse, spray, eyedropper, mirror.
 */
class PaintToolsTest {
    companion object {
        lateinit var host: MinecraftHost
        /** GUI pixels per texel of a face 2.5 blocks away at FOV 70 in a 960 x 540 GUI. */
        val K = 270 / (tan(Math.toRadians(35.0)) * 40)
        /**
         * All 256 texels as (u, v), with u = i % 16 and v = i / 16.
         */
        val all = (0 until 256).map { it % 16 to it / 16 }.toSet()

        @JvmStatic @BeforeAll
        fun start() {
            val dir = Files.createTempDirectory("pb-tools")
            Files.createDirectories(dir.resolve("paintblocks"))
            // The settings file is written before the host starts, so it is in place when the host
            // reads its settings.
            Files.writeString(dir.resolve("paintblocks/settings.properties"), "welcomeShown=true\n")
            host = MinecraftHost.start(dir)
            host.joinServer("paint.example", null)
        }
    }

    /** Stands before block n (at x = 4n, y 65, z 0) and opens paint mode with H if it is not open. */
    private fun before(n: Int): Int {
        host.placeBlock(4 * n, 65, 0)
        // An eye height of 1.62 puts the eye at y 65.5, level with the face centre. z −2.5 is 2.5
        // blocks before the face at z 0, the distance K assumes.
        host.placePlayer(4 * n + 0.5, 65.5 - 1.62, -2.5, 0f, 0f)
        if (host.client.field_1755 !is PaintModeScreen) host.tapKey(GLFW.GLFW_KEY_H)
        host.tick()
        assertTrue(host.client.field_1755 is PaintModeScreen)
        // Cleared so sentStrokes sees only this test's payloads.
        host.sentToServer().clear()
        return 4 * n
    }

    private fun px(x: Int, u: Int, v: Int) = ClientPaintStore.getFace(class_2338(x, 65, 0), Face.NORTH)?.getPixel(u, v) ?: 0
    private fun painted(x: Int) = (0 until 256).filter { px(x, it % 16, it / 16) != 0 }.map { it % 16 to it / 16 }.toSet()

    /** Moves over texel (u, v) of the face in view (fractions allowed, off the face too). */
    private fun over(u: Double, v: Double) = host.moveMouse(480 + (u + 0.5 - 8) * K, 270 + (v + 0.5 - 8) * K)

    /** Presses a button over the first texel, moves over the others, releases. */
    private fun drag(button: Int, vararg texels: Pair<Number, Number>) {
        // The button goes down only after the mouse reaches the first texel, so the press lands
        // there.
        texels.forEachIndexed { i, (u, v) -> over(u.toDouble(), v.toDouble()); if (i == 0) host.pressMouse(button) }
        host.releaseMouse(button)
    }

    private fun click(button: Int, u: Int, v: Int) = drag(button, u to v)

    /** Clicks the tool panel's button i (brush 0, bucket 1, line 2, rect 3, ellipse 4, spray 5, eyedropper 6, mirror 7). */
    private fun tool(i: Int) = host.click(34.0, 110.0 + 32 * i)

    private fun undo() { host.pressKey(GLFW.GLFW_KEY_LEFT_CONTROL); host.tapKey(GLFW.GLFW_KEY_Z); host.releaseKey(GLFW.GLFW_KEY_LEFT_CONTROL) }

    private fun sentStrokes() = host.sentToServer().filter { it.key == "paintblocks:stroke_in" }.map { Codec.decodeStroke(it.value) }

    /** Texels within the brush's radius-1 cross around each point, on the face. */
    private fun cross(vararg at: Pair<Int, Int>) = at.flatMap { (u, v) -> listOf(u to v, u - 1 to v, u + 1 to v, u to v - 1, u to v + 1) }
        .filter { (u, v) -> u in 0..15 && v in 0..15 }.toSet()

    @Test
    fun `brush drag paints a gapless line and sends each stroke, right-drag erases, one undo reverts each drag`() {
        val x = before(0)
        val red = PaintTool.argb
        tool(0)
        // Only two mouse positions, 13 texels apart; the painted set must still cover every u from
        // 1 to 14.
        drag(0, 1 to 8, 14 to 8)
        val line = cross(*Array(14) { it + 1 to 8 })
        assertEquals(line, painted(x))
        val sent = sentStrokes()
        // Every sent stroke equals the expected one apart from u: row 8, the current colour and
        // radius 1.
        assertTrue(sent.all { it == Stroke(x, 65, 0, Face.NORTH, it.u, 8, red, 1) })
        assertEquals((1..14).toSet(), sent.map { it.u }.toSet())

        host.sentToServer().clear()
        drag(1, 4 to 8, 7 to 8, 10 to 8)
        assertEquals(line - cross(*Array(7) { it + 4 to 8 }), painted(x))
        assertEquals((4..10).toSet(), sentStrokes().filter { it.argb == 0 }.map { it.u }.toSet())
        // Each drag is one undo step: first the erase comes back, then the whole line goes.
        undo()
        assertEquals(line, painted(x))
        undo()
        assertEquals(emptySet<Pair<Int, Int>>(), painted(x))
    }

    @Test
    fun `bucket fills the connected area of one colour on the face and stops at other colours`() {
        val x = before(1)
        tool(0)
        // A vertical brush line at u 8, with the cross covering u 7 to 9, splits the face in two,
        // so the fill at (12, 4) covers only u 10 to 15.
        drag(0, 8 to 0, 8 to 15)
        val wall = painted(x)
        tool(1)
        click(0, 12, 4)
        assertEquals(wall + all.filter { it.first > 9 }, painted(x))
        // The filled texel holds the current colour, not just any non-zero value.
        assertEquals(PaintTool.argb, px(x, 15, 0))
        undo()
        assertEquals(wall, painted(x))
    }

    @Test
    fun `line, rectangle and ellipse, outline and filled, commit on release as one undo step each`() {
        val x = before(2)
        // A second block beside this one shows that shapes do not spill onto a neighbour.
        host.placeBlock(x + 1, 65, 0)
        // Each pair is a panel button and a check on the result. A repeated click on the rectangle
        // or ellipse button gives its filled variant; the filled rectangle must equal the whole
        // box from (3, 3) to (12, 10).
        val shapes = listOf<Pair<Int, (Set<Pair<Int, Int>>) -> Boolean>>(
            2 to { s -> (3 to 3) in s && (12 to 10) in s && (3 to 10) !in s },
            3 to { s -> listOf(3 to 3, 12 to 3, 3 to 10, 12 to 10).all { it in s } && (7 to 6) !in s },
            3 to { s -> s == (3..12).flatMap { u -> (3..10).map { u to it } }.toSet() },
            4 to { s -> (12 to 6) in s && (3 to 6) in s && (7 to 6) !in s && (12 to 10) !in s },
            4 to { s -> (7 to 6) in s && (3 to 6) in s && (3 to 3) !in s },
        )
        for ((button, ok) in shapes) {
            tool(button)
            // Mid-drag the store must stay blank; the shape is committed only on release.
            over(3.0, 3.0); host.pressMouse(0); over(8.0, 8.0)
            assertEquals(emptySet<Pair<Int, Int>>(), painted(x))
            over(12.0, 10.0); host.releaseMouse(0)
            assertTrue(ok(painted(x)), "${PaintTool.mode}: ${painted(x)}")
            undo()
            assertEquals(emptySet<Pair<Int, Int>>(), painted(x))
        }
        tool(2)
        // A line dragged to u −8, off the face toward the block at x + 1, paints only the cross at
        // its start, and that neighbour stays blank.
        drag(0, 5 to 5, -8 to 5)
        assertEquals(cross(5 to 5), painted(x))
        assertEquals(emptySet<Pair<Int, Int>>(), painted(x + 1))
    }

    @Test
    fun `spray places a few dots around the point, a right-drag erases along its path`() {
        val x = before(3)
        tool(5)
        // One spray click leaves 1 to 4 dots of radius 0, all inside the cross around (8, 8).
        click(0, 8, 8)
        val dots = painted(x)
        assertTrue(dots.size in 1..4 && (dots - cross(8 to 8)).isEmpty(), "$dots")
        assertTrue(sentStrokes().all { it.radiusPx == 0 && (it.u to it.v) in dots })
        undo()
        assertEquals(emptySet<Pair<Int, Int>>(), painted(x))
        // The bucket fills the blank face, so the spray's right-drag erase shows up as holes.
        tool(1)
        click(0, 8, 8)
        tool(5)
        drag(1, 4 to 8, 7 to 8, 10 to 8)
        // The erase removes the full cross along u 4 to 10, not scattered dots.
        assertEquals(all - cross(*Array(7) { it + 4 to 8 }), painted(x))
    }

    @Test
    fun `eyedropper picks the texel's colour at full alpha and returns to the brush, or says No paint there`() {
        val x = before(4)
        // A stroke from the server sets texel (8, 8) to a half-alpha colour with radius 0, so only
        // that texel is painted.
        host.receiveFromServer("paintblocks:stroke_out", Codec.encodeStroke(Stroke(x, 65, 0, Face.NORTH, 8, 8, 0x80123456.toInt(), 0)))
        host.tick()
        tool(6)
        // The drag ends over a blank texel, yet the colour from (8, 8) is kept, with alpha raised
        // to FF, and the mode returns to brush.
        drag(0, 8 to 8, 12 to 8)
        assertEquals(0xFF123456.toInt(), PaintTool.argb)
        assertEquals(PaintTool.Mode.BRUSH, PaintTool.mode)
        tool(6)
        // A blank texel leaves the mode and colour as they were and shows the message.
        click(0, 2, 2)
        host.tick()
        assertTrue("No paint there" in host.frameTexts())
        assertEquals(PaintTool.Mode.EYEDROPPER, PaintTool.mode)
        assertEquals(0xFF123456.toInt(), PaintTool.argb)
        // The eyedropper itself painted nothing.
        assertEquals(setOf(8 to 8), painted(x))
    }

    @Test
    fun `mirror adds the copy across u on click, across v on Shift+click, and both with three copies`() {
        val x = before(5)
        tool(0)
        fun shiftTool() { host.pressKey(GLFW.GLFW_KEY_LEFT_SHIFT); tool(7); host.releaseKey(GLFW.GLFW_KEY_LEFT_SHIFT) }
        fun dab(vararg expected: Pair<Int, Int>) {
            host.sentToServer().clear()
            click(0, 2, 5)
            assertEquals(cross(*expected), painted(x))
            // One stroke is sent per copy, each at its own centre.
            assertEquals(expected.toSet(), sentStrokes().map { it.u to it.v }.toSet())
            undo()
        }
        // A plain click on the mirror button toggles mirroring across u, so (2, 5) also gives 15 −
        // 2 = 13. Shift+click toggles mirroring across v, giving row 15 − 5 = 10. After two
        // toggles each, both are off again.
        tool(7)
        dab(2 to 5, 13 to 5)
        tool(7); shiftTool()
        dab(2 to 5, 2 to 10)
        tool(7)
        dab(2 to 5, 13 to 5, 2 to 10, 13 to 10)
        tool(7); shiftTool()
        dab(2 to 5)
    }

    @Test
    fun `brush rules - a dab at the edge spills onto the neighbour's same face, a drag over the sky is no undo step`() {
        val x = before(6)
        // The block at x − 1 lies past the u 15 edge, so a dab at (15, 8) spills onto its texel
        // (0, 8).
        host.placeBlock(x - 1, 65, 0)
        tool(0)
        click(0, 15, 8)
        assertEquals(cross(15 to 8), painted(x))
        assertEquals(setOf(0 to 8), painted(x - 1))
        // A drag pressed at v 20, below the face, paints nothing and adds no step, so the one undo
        // removes the dab from both blocks.
        drag(0, 8 to 20, 8 to 30)
        assertEquals(cross(15 to 8), painted(x))
        undo()
        assertEquals(emptySet<Pair<Int, Int>>(), painted(x) + painted(x - 1))
    }

    @Test
    fun `bucket rules - a click on its own colour is no undo step, the right button erases a dab`() {
        val x = before(7)
        tool(1)
        click(0, 8, 8)
        assertEquals(all, painted(x))
        // A second fill on the same colour changes nothing and adds no step. A right click with
        // the bucket erases a radius-1 cross, not a region.
        click(0, 8, 8)
        click(1, 4, 4)
        assertEquals(all - cross(4 to 4), painted(x))
        undo()
        assertEquals(all, painted(x))
        undo()
        assertEquals(emptySet<Pair<Int, Int>>(), painted(x))
    }

    @Test
    fun `shape rules - a right-drag erases the shape, a press off every block draws nothing, a filled ellipse keeps its rows, mirror copies every dab`() {
        val x = before(8)
        tool(1)
        click(0, 8, 8)
        tool(3); tool(3)
        // A right-drag with the filled rectangle erases the whole 3-by-3 box from (3, 3) to (5,
        // 5); the two undos revert the erase, then the fill.
        drag(1, 3 to 3, 5 to 5)
        assertEquals(all - (3..5).flatMap { u -> (3..5).map { u to it } }, painted(x))
        undo(); undo()
        tool(4); tool(4)
        // A filled ellipse only two rows tall still paints both row 0 and row 1.
        drag(0, 3 to 0, 12 to 1)
        assertEquals(setOf(0, 1), painted(x).map { it.second }.toSet())
        undo()
        // An ellipse over the whole face is symmetric top to bottom: mapping v to 15 − v gives the
        // same set.
        drag(0, 0 to 0, 15 to 15)
        assertEquals(painted(x), painted(x).map { (u, v) -> u to 15 - v }.toSet())
        undo()
        tool(2)
        // A line pressed at v 30, off every block, draws nothing even though it is released over
        // the face.
        drag(0, 4 to 30, 4 to 4)
        assertEquals(emptySet<Pair<Int, Int>>(), painted(x))
        tool(7)
        // With mirror across u on, the line over u 1 to 3 on row 1 is also painted at 15 − 3 = 12
        // to 14; the next click turns the mirror off.
        drag(0, 1 to 1, 3 to 1)
        tool(7)
        assertEquals(cross(1 to 1, 2 to 1, 3 to 1, 12 to 1, 13 to 1, 14 to 1), painted(x))
    }
}
