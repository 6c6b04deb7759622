/*
 * Draws a small box near the screen centre naming who painted the block face under the crosshair
 * and, when known, the date it was painted. On each HUD frame, render runs a chain of early
 * returns over the settings toggle, the connection, open screens, the hit, the face's canvas and
 * the AuthorCache entry. Only when all of them pass does it measure the text and draw.
 */
package space.beldetix.paintblocks.fabric.ui

import java.text.SimpleDateFormat
import java.util.Date

import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback
import net.minecraft.class_2350
import net.minecraft.class_239
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_3965

import space.beldetix.paintblocks.common.Face
import space.beldetix.paintblocks.fabric.store.AuthorCache
import space.beldetix.paintblocks.fabric.store.ClientPaintStore
import space.beldetix.paintblocks.fabric.store.PaintSettings

/**
 * Shows a small tooltip listing a face's author and paint time
 * when crosshairing a painted face. Controlled by [PaintSettings.showAuthorHud].
 */
object AuthorHud {

    /**
     * Formats only the date part, in the JVM's default time zone.
     */
    private val fmt = SimpleDateFormat("yyyy-MM-dd")

    fun register() {
        HudRenderCallback.EVENT.register { ctx, _ ->
            render(ctx)
        }
    }

    private fun render(ctx: class_332) {
        if (!PaintSettings.showAuthorHud) return
        val mc = class_310.method_1551()
        if (mc.field_1724 == null || mc.field_1687 == null) return
        val conn = mc.method_1562()?.method_48296()
        // Skips drawing on a local (singleplayer) connection, even if every other check passes.
        if (conn != null && conn.method_10756()) return
        val screen = mc.field_1755
        // Any open screen other than PaintModeScreen hides the box.
        if (screen != null && screen !is PaintModeScreen) return

        val hit = mc.field_1765 ?: return
        // Only this hit type continues, and the cast below relies on this check.
        if (hit.method_17783() != class_239.class_240.field_1332) return
        val bhr = hit as class_3965
        val side = bhr.method_17780() ?: return
        val face = toPaintFace(side) ?: return
        val pos = bhr.method_17777()
        val canvas = ClientPaintStore.getFace(pos, face) ?: return
        if (canvas.isEmpty()) return

        val info = AuthorCache.query(pos.method_10263(), pos.method_10264(), pos.method_10260(), face)
            ?: return
        // If there is no author or the name is blank, nothing is shown.
        if (info.author == null || info.authorName.isBlank()) return

        val tf = mc.field_1772
        val line1Text = class_2561.method_43470("Painted by " + info.authorName)
        // A timestamp of zero or less drops the date line, which also shrinks the box from 26 to
        // 16 pixels high.
        val line2Text = if (info.timestampMs > 0L)
            class_2561.method_43470(fmt.format(Date(info.timestampMs))) else null

        // The width is the wider line plus 12, giving 6 pixels of padding on each side, so an
        // 80-pixel name line gives w = 92.
        val w = maxOf(
            tf.method_27525(line1Text),
            line2Text?.let { tf.method_27525(it) } ?: 0,
        ) + 12
        val h = if (line2Text != null) 26 else 16
        val sw = ctx.method_51421(); val sh = ctx.method_51443()
        // Anchors the box above and to the right of the centre: on a 320 by 240 screen with both
        // lines, x = 174 and y = 120 - 26 - 6 = 88.
        val x = sw / 2 + 14
        val y = sh / 2 - h - 6

        // Fills the box, then draws a 1-pixel strip along its top edge.
        ctx.method_25294(x, y, x + w, y + h, 0xCC101218.toInt())
        ctx.method_25294(x, y, x + w, y + 1, 0x55FFFFFF)
        ctx.method_51439(tf, line1Text, x + 6, y + 4, 0xFFFFFFFF.toInt(), false)
        if (line2Text != null) {
            ctx.method_51439(tf, line2Text, x + 6, y + 14, 0xFF8AA0B5.toInt(), false)
        }
    }

    private fun toPaintFace(direction: class_2350): Face? = when (direction) {
        class_2350.field_11033 -> Face.DOWN
        class_2350.field_11036 -> Face.UP
        class_2350.field_11043 -> Face.NORTH
        class_2350.field_11035 -> Face.SOUTH
        class_2350.field_11039 -> Face.WEST
        class_2350.field_11034 -> Face.EAST
    }
}
