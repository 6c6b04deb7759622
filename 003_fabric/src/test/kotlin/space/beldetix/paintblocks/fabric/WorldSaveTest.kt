/*
 * Checks that a world's paint is written to its own save file on leaving and read back on joining,
 * and that a broken server save is logged and replaced. The two tests run in order and share one
 * MinecraftHost and one game directory from the companion object. The first test starts LaterStart
 * in a child JVM on that directory and compares the pixel it prints before and after joining.
 */
package space.beldetix.paintblocks.fabric

import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Files
import java.nio.file.Path
import net.minecraft.class_2338
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.MethodOrderer
import org.junit.jupiter.api.Order
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.TestMethodOrder
import org.lwjgl.glfw.GLFW
import space.beldetix.paintblocks.common.Face
import space.beldetix.paintblocks.fabric.input.PaintTool
import space.beldetix.paintblocks.fabric.store.ClientPaintStore
import standin.minecraft.MinecraftHost

/** C12: leaving a world saves its paint to its own file; joining it in a later start loads it. */
@TestMethodOrder(MethodOrderer.OrderAnnotation::class)
class WorldSaveTest {
    companion object {
        /**
         * One temporary game directory serves both tests, so saves written by the first remain on
         * disk for the second.
         */
        val dir: Path = Files.createTempDirectory("pb-save")
        val host: MinecraftHost = MinecraftHost.start(dir)
    }

    @Test @Order(1)
    fun `leaving a world saves its paint, and a later start of the game loads it on joining`() {
        // A singleplayer save is named "sp-" plus the world name with its space as an underscore:
        // "My World" gives "sp-My_World.dat".
        val save = dir.resolve("paintblocks/saves/sp-My_World.dat")
        host.joinSingleplayer("My World")
        host.placeBlock(0, 65, 2)
        // Yaw 0 faces south (+Z), so the crosshair falls on the north face of the block at (0, 65,
        // 2), the face read back later.
        host.placePlayer(0.2, 64.0, 0.5, 0f, 0f)
        // B is held for one tick and then released, which paints the face under the crosshair.
        host.pressKey(GLFW.GLFW_KEY_B)
        host.tick()
        host.releaseKey(GLFW.GLFW_KEY_B)
        host.tick()
        // Painting alone writes no file while the world is still joined.
        assertFalse(Files.exists(save))
        host.leave()
        host.tick()
        // The save exists once the tick after leave() has run.
        assertTrue(Files.exists(save))

        // A later start is a fresh game: its own JVM, the same game directory.
        val java = Path.of(System.getProperty("java.home"), "bin", "java").toString()
        // The child shares this classpath, runs headless and gets the game directory as its only
        // argument.
        val later = ProcessBuilder(java, "-Djava.awt.headless=true", "-cp", System.getProperty("java.class.path"), LaterStart::class.java.name, dir.toString())
            .redirectErrorStream(true).start()
        // All output is read to its end before waitFor(), so the child cannot block on a full
        // pipe.
        val out = later.inputStream.readAllBytes().decodeToString()
        assertEquals(0, later.waitFor(), out)
        // Before joining, the child has no paint for that face (null); after joining and one tick,
        // the pixel holds the paint colour.
        assertEquals(listOf("pixel null", "pixel ${PaintTool.argb}"), out.lines().filter { it.startsWith("pixel") }, out)
    }

    @Test @Order(2)
    fun `a server's save is named by its address, and a broken one is logged, left out and replaced on leaving`() {
        // A server save is named "mp-" plus the address with its colon as an underscore.
        val save = dir.resolve("paintblocks/saves/mp-play.example.org_25570.dat")
        // Three bytes that are not a valid save.
        Files.write(save, byteArrayOf(1, 2, 3))
        val err = ByteArrayOutputStream()
        val oldErr = System.err
        // Standard error is captured while joining and restored in the finally block, even if the
        // join throws.
        System.setErr(PrintStream(err, true))
        try {
            host.joinServer("play.example.org:25570", null)
            host.tick()
        } finally {
            System.setErr(oldErr)
        }
        assertTrue("Failed to load paint save" in err.toString(), err.toString())
        // The failed load does not stop the join, and the face still reads the paint colour.
        assertEquals(PaintTool.argb, ClientPaintStore.getFace(class_2338(0, 65, 2), Face.NORTH)?.getPixel(12, 6))
        host.leave()
        host.tick()
        // The rewritten file starts with the gzip magic bytes 0x1f 0x8b.
        assertEquals(listOf<Byte>(0x1f, 0x8b.toByte()), Files.readAllBytes(save).take(2))
    }
}

/** The later start: joins the same world and prints the pixel painted before. */
object LaterStart {
    /**
     * Gives the object a static main, so the child JVM can start it by class name.
     */
    @JvmStatic
    fun main(args: Array<String>) {
        val host = MinecraftHost.start(Path.of(args[0]))
        println("pixel ${ClientPaintStore.getFace(class_2338(0, 65, 2), Face.NORTH)?.getPixel(12, 6)}")
        host.joinSingleplayer("My World")
        host.tick()
        println("pixel ${ClientPaintStore.getFace(class_2338(0, 65, 2), Face.NORTH)?.getPixel(12, 6)}")
    }
}
