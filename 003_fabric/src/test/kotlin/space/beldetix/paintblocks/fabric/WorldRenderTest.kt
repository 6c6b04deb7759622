package space.beldetix.paintblocks.fabric

import java.nio.file.Files
import net.minecraft.class_1043
import net.minecraft.class_286
import net.minecraft.class_2960
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.lwjgl.glfw.GLFW
import space.beldetix.paintblocks.common.ChunkCanvas
import space.beldetix.paintblocks.common.Codec
import space.beldetix.paintblocks.common.Face
import space.beldetix.paintblocks.common.FaceKey
import space.beldetix.paintblocks.common.Stroke
import standin.minecraft.MinecraftHost

/** C11: a textured quad per painted face near the camera, its texture uploaded again when its canvas changes or an undo restores it. */
class WorldRenderTest {
    @Test
    fun `a frame draws one textured quad per painted face within 96 blocks, and a stroke uploads its texture once`() {
        val host = MinecraftHost.start(Files.createTempDirectory("pb-render"))
        host.joinServer("play.example.net", null)
        host.placePlayer(0.5, 64.0, 0.5, 0f, 0f) // eye at (0.5, 65.62, 0.5)
        for (x in listOf(0, 90, 100)) host.placeBlock(x, 65, 2)
        // Painted: two faces of (0,65,2), a face 90 blocks away, one 100 blocks away, one on air at (1,65,2).
        val painted = listOf(FaceKey(0, 65, 2, Face.NORTH), FaceKey(0, 65, 2, Face.UP), FaceKey(90, 65, 2, Face.WEST),
            FaceKey(100, 65, 2, Face.WEST), FaceKey(1, 65, 2, Face.NORTH))
        // localX holds the world x here. shr 4 gives the chunk, and and 15 the place inside it: x
        // 0 and 1 go to chunk 0, 90 to chunk 5 and 100 to chunk 6.
        for ((cx, keys) in painted.groupBy { it.localX shr 4 }) {
            val canvas = ChunkCanvas()
            for (k in keys) canvas.getOrCreate(k.copy(localX = k.localX and 15)).pixels.fill(0xFFCC2233.toInt())
            host.receiveFromServer("paintblocks:chunk", Codec.encodeChunk(cx, 0, canvas))
        }
        // The first tick takes in the chunks; the counter is cleared so only the next frame is
        // counted.
        host.tick()
        class_286.drawnQuads.clear()
        host.tick()

        fun id(x: Int, face: String) = class_2960.method_60655("paintblocks", "face/${x}_65_2_$face")
        val north = id(0, "north")
        // The face 100 blocks away is past 96, and the face at (1,65,2) is on air, so three quads
        // remain.
        assertEquals(setOf(north, id(0, "up"), id(90, "west")), class_286.drawnQuads.map { it.texture() }.toSet())
        assertEquals(3, class_286.drawnQuads.size)
        // The north face's quad lies just in front of z = 2, camera-relative; its texture holds the canvas (as ABGR).
        assertEquals(listOf(1.495f, 1.495f, 1.495f, 1.495f), class_286.drawnQuads.first { it.texture() == north }.vertices().map { it[2] })
        val textures = host.client.method_1531()
        fun pixel(id: class_2960, u: Int, v: Int) = (textures.texture(id) as class_1043).uploadedPixels()[v * 16 + u]
        // ARGB 0xFFCC2233 swaps its red and blue bytes to ABGR 0xFF3322CC.
        assertEquals(0xFF3322CC.toInt(), pixel(north, 8, 8))

        host.receiveFromServer("paintblocks:stroke_out", Codec.encodeStroke(Stroke(0, 65, 2, Face.NORTH, 8, 8, 0xFF0000FF.toInt(), 0)))
        host.tick(3)
        // The stroke uploads only the north texture again, a second time; up keeps its one upload.
        assertEquals(listOf(2, 1), listOf(textures.uploadCount(north), textures.uploadCount(id(0, "up"))))
        // Blue ARGB 0xFF0000FF reads 0xFFFF0000 in ABGR.
        assertEquals(0xFFFF0000.toInt(), pixel(north, 8, 8))

        // Paint mode's clear all (Ctrl+Shift+C), then undo (Ctrl+Z): both faces of a block at z -3 are uploaded again.
        host.placeBlock(0, 65, -3)
        val back = ChunkCanvas()
        // z -3 lies in chunk z -1 at local z 13, since -16 + 13 = -3.
        for (face in listOf(Face.NORTH, Face.UP)) back.getOrCreate(FaceKey(0, 65, 13, face)).pixels.fill(0xFFCC2233.toInt())
        host.receiveFromServer("paintblocks:chunk", Codec.encodeChunk(0, -1, back))
        host.tapKey(GLFW.GLFW_KEY_H)
        host.tick()
        host.pressKey(GLFW.GLFW_KEY_C, GLFW.GLFW_MOD_CONTROL or GLFW.GLFW_MOD_SHIFT); host.releaseKey(GLFW.GLFW_KEY_C)
        host.tick()
        host.pressKey(GLFW.GLFW_KEY_Z, GLFW.GLFW_MOD_CONTROL); host.releaseKey(GLFW.GLFW_KEY_Z)
        host.tick(3)
        val backIds = listOf("north", "up").map { class_2960.method_60655("paintblocks", "face/0_65_-3_$it") }
        // After clear all and undo, both faces hold their first colour again.
        assertEquals(listOf(0xFF3322CC.toInt(), 0xFF3322CC.toInt()), backIds.map { pixel(it, 8, 8) })
    }
}
