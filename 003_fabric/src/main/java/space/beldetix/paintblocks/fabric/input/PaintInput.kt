/*
 * Binds six keys (B, V, G, H, J, Y) and polls them at the end of every client tick. The mode,
 * palette, report and admin keys open or close screens. While no screen is open, holding the paint
 * or erase key turns the current hit result into a Stroke. That Stroke is applied to
 * ClientPaintStore first and then sent through ClientNet. The holdingStroke flag pairs
 * PaintHistory.begin and end calls, so one continuous hold becomes one history step.
 */
package space.beldetix.paintblocks.fabric.input

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper
import net.minecraft.class_2350
import net.minecraft.class_239
import net.minecraft.class_304
import net.minecraft.class_310
import net.minecraft.class_3675
import net.minecraft.class_3965
import org.lwjgl.glfw.GLFW
import space.beldetix.paintblocks.common.Face
import space.beldetix.paintblocks.common.Protocol
import space.beldetix.paintblocks.common.Stroke
import space.beldetix.paintblocks.fabric.PaintBlocksClient
import space.beldetix.paintblocks.fabric.net.ClientNet
import space.beldetix.paintblocks.fabric.store.ClientPaintStore
import space.beldetix.paintblocks.fabric.store.PaintHistory
import space.beldetix.paintblocks.fabric.store.PaintPersistence
import space.beldetix.paintblocks.fabric.ui.AdminScreen
import space.beldetix.paintblocks.fabric.ui.PaintModeScreen
import space.beldetix.paintblocks.fabric.ui.PaletteScreen
import space.beldetix.paintblocks.fabric.ui.ReportScreen

object PaintInput {

    /**
     * Each key is registered with KeyBindingHelper when PaintInput is first initialised, which the
     * first call to register triggers at the latest.
     */
    private val keyPaint: class_304 = KeyBindingHelper.registerKeyBinding(
        class_304("key.paintblocks.paint", class_3675.class_307.field_1668, GLFW.GLFW_KEY_B, "category.paintblocks")
    )
    private val keyErase: class_304 = KeyBindingHelper.registerKeyBinding(
        class_304("key.paintblocks.erase", class_3675.class_307.field_1668, GLFW.GLFW_KEY_V, "category.paintblocks")
    )
    private val keyPalette: class_304 = KeyBindingHelper.registerKeyBinding(
        class_304("key.paintblocks.palette", class_3675.class_307.field_1668, GLFW.GLFW_KEY_G, "category.paintblocks")
    )
    private val keyPaintMode: class_304 = KeyBindingHelper.registerKeyBinding(
        class_304("key.paintblocks.mode", class_3675.class_307.field_1668, GLFW.GLFW_KEY_H, "category.paintblocks")
    )
    private val keyReport: class_304 = KeyBindingHelper.registerKeyBinding(
        class_304("key.paintblocks.report", class_3675.class_307.field_1668, GLFW.GLFW_KEY_J, "category.paintblocks")
    )
    private val keyAdmin: class_304 = KeyBindingHelper.registerKeyBinding(
        class_304("key.paintblocks.admin", class_3675.class_307.field_1668, GLFW.GLFW_KEY_Y, "category.paintblocks")
    )

    /** True while a paint-stroke history session is open. */
    @Volatile private var holdingStroke = false

    /**
     * Each call adds another tick listener, so calling it twice would run the whole tick logic
     * twice per tick.
     */
    fun register() {
        // Log each registered binding at INFO.
        listOf(
            keyPaint, keyErase, keyPalette, keyPaintMode, keyReport, keyAdmin
        ).forEach { kb ->
            PaintBlocksClient.log.info("Registered keybind: {}", kb.method_1431())
        }
        ClientTickEvents.END_CLIENT_TICK.register { mc ->
            PaintPersistence.tick()
            // PaintPersistence.tick runs before the player and world check, so it keeps running
            // even when there is no world.
            val player = mc.field_1724
            val world = mc.field_1687
            if (player == null || world == null) return@register

            // Toggle the paint mode screen.
            if (keyPaintMode.method_1436()) {
                // The mode key closes the screen only when both conditions hold. In every other
                // case, including when another screen is open, it opens a fresh PaintModeScreen.
                if (PaintMode.active && mc.field_1755 is PaintModeScreen) {
                    mc.field_1755?.method_25419()
                } else {
                    mc.method_1507(PaintModeScreen())
                }
            }
            // These keys are checked in this order within one tick. Once any of them has set
            // field_1755, the screen check below stops painting for the rest of the tick.
            if (keyPalette.method_1436()) mc.method_1507(PaletteScreen())
            if (keyReport.method_1436()) ReportScreen.openForCrosshair()
            if (keyAdmin.method_1436()) mc.method_1507(AdminScreen())

            // Painting is suppressed while any GUI is open.
            if (mc.field_1755 != null) return@register

            // Open a paint-stroke history session while a paint key is held so
            // the stroke is grouped into one history step.
            val anyPaint = keyPaint.method_1434() || keyErase.method_1434()
            // The session begins on the first tick either key is held and ends on the first tick
            // both are released. If a screen opens during a hold, the early return above skips
            // this check, so the session stays open until the screen is gone.
            if (anyPaint && !holdingStroke) {
                PaintHistory.begin(); holdingStroke = true
            } else if (!anyPaint && holdingStroke) {
                PaintHistory.end(); holdingStroke = false
            }

            // When both keys are held, two strokes go out in the same tick, paint first and then
            // erase, so the erase is applied last.
            if (keyPaint.method_1434()) tryStroke(mc, erase = false)
            if (keyErase.method_1434()) tryStroke(mc, erase = true)
        }
    }

    private fun tryStroke(mc: class_310, erase: Boolean) {
        // Returns without painting unless the hit type equals field_1332 and a side is present;
        // the cast below relies on that type check.
        val hit = mc.field_1765 ?: return
        if (hit.method_17783() != class_239.class_240.field_1332) return
        val bhr = hit as class_3965
        val pos = bhr.method_17777()
        val side = bhr.method_17780() ?: return
        val face = toPaintFace(side)
        // Hit point and hit block origin; computeFaceUV clamps the local
        // coordinates into the block.
        val blockX = pos.method_10263(); val blockY = pos.method_10264(); val blockZ = pos.method_10260()
        val (u, v) = computeFaceUV(
            bhr.method_17784().field_1352, bhr.method_17784().field_1351, bhr.method_17784().field_1350,
            blockX, blockY, blockZ, side
        )
        // The argb value is 0 when erasing; otherwise PaintTool.argb is used as is, with the
        // radius taken from PaintTool.radius.
        val stroke = Stroke(
            worldX = pos.method_10263(), worldY = pos.method_10264(), worldZ = pos.method_10260(),
            face = face, u = u, v = v,
            argb = if (erase) 0 else PaintTool.argb,
            radiusPx = PaintTool.radius
        )
        // The stroke is applied locally before sending, so the local store keeps it even if the
        // send throws.
        ClientPaintStore.applyStrokeLocal(stroke)
        PaintBlocksClient.log.info("Stroke @ ({},{},{}) face={} u={} v={} erase={}",
            stroke.worldX, stroke.worldY, stroke.worldZ, stroke.face, stroke.u, stroke.v, erase)
        // Any exception from sendStroke is caught and logged at debug level only.
        runCatching { ClientNet.sendStroke(stroke) }
            .onFailure { PaintBlocksClient.log.debug("send failed (no server channel?)", it) }
    }

    /**
     * Example: a hit at (10.25, 64.0, -3.75) on block (10, 64, -4) with side field_11036 gives lx
     * = 0.25 and lz = 0.25. With px = 16, that becomes the pixel (4, 4).
     */
    private fun computeFaceUV(
        hx: Double, hy: Double, hz: Double,
        bx: Int, by: Int, bz: Int,
        side: class_2350
    ): Pair<Int, Int> {
        // Clamping keeps each local coordinate within 0..1, so a hit point that lies slightly
        // outside the block still maps onto the face.
        val lx = (hx - bx).coerceIn(0.0, 1.0)
        val ly = (hy - by).coerceIn(0.0, 1.0)
        val lz = (hz - bz).coerceIn(0.0, 1.0)
        // Each side keeps the two local axes that lie in its plane and drops the one along its
        // normal. An expression of the form 1 - x reverses that axis.
        val (u, v) = when (side) {
            class_2350.field_11036 -> lx to lz
            class_2350.field_11033 -> lx to (1.0 - lz)
            class_2350.field_11035 -> lx to (1.0 - ly)
            class_2350.field_11043 -> (1.0 - lx) to (1.0 - ly)
            class_2350.field_11034 -> (1.0 - lz) to (1.0 - ly)
            class_2350.field_11039 -> lz to (1.0 - ly)
        }
        val px = Protocol.FACE_RESOLUTION
        // The upper clamp is needed because a local value of exactly 1.0 gives px, one past the
        // last index. For example, 1.0 * 16 = 16, which becomes 15.
        return (u * px).toInt().coerceIn(0, px - 1) to (v * px).toInt().coerceIn(0, px - 1)
    }

    /**
     * Each of the six sides maps to exactly one Face, and the when expression covers every side.
     */
    private fun toPaintFace(side: class_2350): Face = when (side) {
        class_2350.field_11036 -> Face.UP
        class_2350.field_11033 -> Face.DOWN
        class_2350.field_11043 -> Face.NORTH
        class_2350.field_11035 -> Face.SOUTH
        class_2350.field_11039 -> Face.WEST
        class_2350.field_11034 -> Face.EAST
    }
}
