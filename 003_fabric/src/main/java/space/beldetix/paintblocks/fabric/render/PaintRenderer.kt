package space.beldetix.paintblocks.fabric.render

import com.mojang.blaze3d.systems.RenderSystem
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents
import net.minecraft.class_2338
import net.minecraft.class_286
import net.minecraft.class_287
import net.minecraft.class_289
import net.minecraft.class_290
import net.minecraft.class_293
import net.minecraft.class_310
import net.minecraft.class_4587
import net.minecraft.class_757
import org.joml.Matrix4f
import space.beldetix.paintblocks.common.Face
import space.beldetix.paintblocks.fabric.PaintBlocksClient
import space.beldetix.paintblocks.fabric.store.ClientPaintStore

/**
 * World-space paint quad renderer, drawn after the translucent pass.
 *
 * Texture sampling: each canvas is a 16×16 ARGB int[] in [FaceCanvas.pixels]. It is uploaded per
 * (block, face) into a NativeImage + NativeImageBackedTexture, cached in [PaintTextureCache].
 * The texture is registered per-face identifier, then stretched over the whole quad via UV 0..1.
 */
object PaintRenderer {
    private const val EPSILON = 0.005f
    /** Beyond this many blocks² the paint is dropped. 96² = 9216. */
    private const val MAX_RENDER_DISTANCE_BLOCKS_SQ = 96.0 * 96.0

    /** Frame counter for throttled diagnostic — keeps the "drew N faces" line roughly every ~128 frames. */
    @Volatile private var frameCounter: Int = 0

    fun register() {
        WorldRenderEvents.AFTER_TRANSLUCENT.register { ctx ->
            try { renderImpl(ctx) } catch (t: Throwable) { PaintBlocksClient.log.error("PaintRenderer crashed", t) }
        }
    }

    private fun renderImpl(ctx: WorldRenderContext) {
        val mc = class_310.method_1551()
        val cam = ctx.camera() ?: return
        val camPos = cam.method_19326()
        val matrices: class_4587 = ctx.matrixStack() ?: return
        val world = mc.field_1687 ?: return

        // Camera block position shifted right by 4 gives the chunk coordinate, e.g. block x = -1
        // gives chunk -1, block x = 33 gives chunk 2.
        val centerCx = cam.method_19328().method_10263() shr 4
        val centerCz = cam.method_19328().method_10260() shr 4
        // The view distance setting is capped at 8 chunks, so at most 17×17 = 289 chunks are
        // scanned per frame.
        val chunkRadius = mc.field_1690.method_42503().method_41753().coerceAtMost(8)

        // Diagnostic counter — emits one info line every ~128 frames so we can see whether PaintRenderer
        // is firing at all and how many faces it actually drew, without flooding the log.
        var rendered = 0

        RenderSystem.enableBlend()
        RenderSystem.defaultBlendFunc()
        // Depth writes are off so translucent paint never hides what lies behind it; depth testing
        // still applies, and the flags are restored after the loop.
        RenderSystem.depthMask(false)
        // Culling is off so each quad shows from both sides regardless of its vertex winding.
        RenderSystem.disableCull()
        RenderSystem.setShader(class_757::method_34542)

        val tess = class_289.method_1348()
        for (dz in -chunkRadius..chunkRadius) {
            for (dx in -chunkRadius..chunkRadius) {
                val cx = centerCx + dx
                val cz = centerCz + dz
                val canvas = ClientPaintStore.chunk(cx, cz) ?: continue
                for ((key, fc) in canvas.faces) {
                    // OR-ing the 0..15 local offset onto the shifted chunk coordinate equals
                    // adding it, and this holds for negative chunks too: chunk -1, local 3 gives
                    // -16 | 3 = -13.
                    val wx = (cx shl 4) or key.localX
                    val wy = key.localY
                    val wz = (cz shl 4) or key.localZ
                    // Hard cap: skip quads more than 96 blocks away from the camera.
                    val ddx = wx + 0.5 - camPos.field_1352
                    val ddy = wy + 0.5 - camPos.field_1351
                    val ddz = wz + 0.5 - camPos.field_1350
                    // The distance is measured from the block centre and compared squared, so no
                    // square root is needed.
                    if (ddx * ddx + ddy * ddy + ddz * ddz > MAX_RENDER_DISTANCE_BLOCKS_SQ) continue
                    val pos = class_2338(wx, wy, wz)
                    // Paint on a position that is now air is skipped, but its stored canvas and
                    // cached texture stay in place.
                    if (world.method_8320(pos).method_26215()) continue

                    // The texture must be bound before the quad is drawn, because each face is a
                    // separate draw call that samples texture unit 0.
                    val texId = PaintTextureCache.bind(pos, key.face, fc)
                    RenderSystem.setShaderTexture(0, texId)

                    matrices.method_22903()
                    // The camera offset is subtracted from the vertices in drawFaceQuad.
                    val m: Matrix4f = matrices.method_23760().method_23761()
                    // Each face gets its own quad buffer with position and texture coordinates
                    // only, which is built and drawn at once.
                    val buf = tess.method_60827(class_293.class_5596.field_27382, class_290.field_1585)
                    drawFaceQuad(m, buf, wx, wy, wz, key.face, camPos.field_1352.toFloat(), camPos.field_1351.toFloat(), camPos.field_1350.toFloat())
                    class_286.method_43433(buf.method_60800())
                    matrices.method_22909()
                    rendered++
                }
            }
        }

        RenderSystem.depthMask(true)
        RenderSystem.disableBlend()
        RenderSystem.enableCull()

        // The mask 0x7F keeps the low 7 bits, so the line is logged once every 128 frames and only
        // when something was drawn.
        frameCounter++
        if (rendered > 0 && (frameCounter and 0x7F) == 0) {
            PaintBlocksClient.log.info("PaintRenderer drew {} faces this frame", rendered)
        }
    }

    private fun drawFaceQuad(
        m: Matrix4f, buf: class_287,
        x: Int, y: Int, z: Int, face: Face,
        camX: Float, camY: Float, camZ: Float
    ) {
        // Camera-relative block corner; each face is pushed out by EPSILON to avoid z-fighting.
        val fx = x - camX
        // Subtracting the camera position in float keeps the vertices small near the camera, where
        // float precision is enough.
        val fy = y - camY
        val fz = z - camZ
        val e = EPSILON
        // V=0 maps to image top row; face canvas row 0 is the top of the painted face.
        when (face) {
            // Vertices run a, b, c, d with UVs (0,0), (1,0), (1,1), (0,1), so the first pair is
            // the texture's top edge; on the side faces that edge is at y + 1.
            Face.UP    -> quad(m, buf, fx,     fy + 1 + e, fz,     fx + 1, fy + 1 + e, fz,    fx + 1, fy + 1 + e, fz + 1, fx,     fy + 1 + e, fz + 1)
            Face.DOWN  -> quad(m, buf, fx,     fy - e,     fz + 1, fx + 1, fy - e,     fz + 1, fx + 1, fy - e,     fz,     fx,     fy - e,     fz)
            Face.NORTH -> quad(m, buf, fx + 1, fy + 1,     fz - e, fx,     fy + 1,     fz - e, fx,     fy,         fz - e, fx + 1, fy,         fz - e)
            Face.SOUTH -> quad(m, buf, fx,     fy + 1,     fz + 1 + e, fx + 1, fy + 1,     fz + 1 + e, fx + 1, fy,         fz + 1 + e, fx,     fy,         fz + 1 + e)
            Face.WEST  -> quad(m, buf, fx - e, fy + 1,     fz,         fx - e, fy + 1,     fz + 1,     fx - e, fy,         fz + 1,     fx - e, fy,         fz)
            Face.EAST  -> quad(m, buf, fx + 1 + e, fy + 1, fz + 1,     fx + 1 + e, fy + 1, fz,         fx + 1 + e, fy,         fz,         fx + 1 + e, fy,         fz + 1)
        }
    }

    private fun quad(
        m: Matrix4f, buf: class_287,
        ax: Float, ay: Float, az: Float,
        bx: Float, by: Float, bz: Float,
        cx: Float, cy: Float, cz: Float,
        dx: Float, dy: Float, dz: Float
    ) {
        // A and B form the top edge (V = 0) and C and D the bottom edge (V = 1), stretching the
        // whole 16×16 texture across one block face.
        buf.method_22918(m, ax, ay, az).method_22913(0f, 0f)
        buf.method_22918(m, bx, by, bz).method_22913(1f, 0f)
        buf.method_22918(m, cx, cy, cz).method_22913(1f, 1f)
        buf.method_22918(m, dx, dy, dz).method_22913(0f, 1f)
    }
}
