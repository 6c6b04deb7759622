/*
 * Runs sample.txt through Example one line at a time, with a second player, bob, joined straight
 * to the server beforehand. Before the click at (815, 79), it checks that the admin screen is open
 * and lists report #1. Afterwards it checks the strokes relayed to bob, the chunk data a later
 * joiner receives, and the report messages in chat and on the console.
 */
package space.beldetix.paintblocks.example

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import space.beldetix.paintblocks.common.Codec
import space.beldetix.paintblocks.common.Face
import space.beldetix.paintblocks.common.FaceKey
import space.beldetix.paintblocks.fabric.ui.AdminScreen
import java.io.File

/** The README's sample through the example's linked hosts: the game joined to the plugin's server. */
class ExampleTest {
    @TempDir lateinit var dir: File

    @Test
    fun `a stroke painted in the game reaches a second player and is stored, a report is resolved from the admin panel`() {
        val printed = ArrayList<String>()
        val example = Example(dir) { printed += it }
        // bob has no game client; pluginMessages() records what the server sent him.
        val bob = example.server.join("bob", example.world, 3.0, 64.0, 0.0)
        for (line in File("sample.txt").readLines()) {
            // These checks run just before that click line is executed.
            if (line == "click 815 79") {
                assertTrue(example.game.client.field_1755 is AdminScreen)
                assertTrue("#1  Spam" in example.game.frameTexts())
            }
            example.run(line)
        }

        val strokes = bob.pluginMessages().filter { it.channel() == "paintblocks:stroke_out" }.map { Codec.decodeStroke(it.bytes()) }
        assertTrue(strokes.isNotEmpty())
        // Every relayed stroke targets the north face of the block at (0, 65, 2).
        assertTrue(strokes.all { listOf(it.worldX, it.worldY, it.worldZ, it.face) == listOf(0, 65, 2, Face.NORTH) })
        val carol = example.server.join("carol", example.world, 0.0, 64.0, 0.0)
        // carol joins after painting, so the single chunk message she receives must already hold
        // the stored face.
        val chunk = Codec.decodeChunk(carol.pluginMessages().single { it.channel() == "paintblocks:chunk" }.bytes())
        assertTrue(!chunk.third.faces.getValue(FaceKey(0, 65, 2, Face.NORTH)).isEmpty())

        assertTrue("[chat] [PaintBlocks] Report submitted (#1). Thank you." in printed)
        assertTrue("[chat] [PaintBlocks] Resolved #1." in printed)
        assertEquals("No open reports.", example.server.console().messages().last())
    }
}
