/*
 * Draws a fixed set of 16×16 toolbar icons pixel by pixel and registers each one with the object
 * returned by method_1531, under the matching public id field. The ids exist as soon as the object
 * initialises, but their images are only handed over once ensureRegistered has run with a client
 * available. Each builder starts from a fully transparent image and stacks primitives in order.
 * Every primitive overwrites pixels rather than blending, so the later call wins wherever shapes
 * overlap. All drawing goes through px, which clips to the image and reorders ARGB palette values
 * into the channel order the image's pixel setter takes.
 */
package space.beldetix.paintblocks.fabric.ui

import net.minecraft.class_1011
import net.minecraft.class_1043
import net.minecraft.class_2960
import net.minecraft.class_310

/**
 * Programmatically generated 16×16 pixel-art icons (no AA), registered under
 * paintblocks:textures/gui/icons/&lt;name&gt;.png as dynamic textures in the texture manager so they can be
 * rendered into the immediate-mode UI. Call ensureRegistered() once a client/GL context exists.
 */
object IconTextures {
    private const val NS = "paintblocks"
    /**
     * Sets both image dimensions and the clipping bounds in px; the builders use hard-coded
     * coordinates, so changing it does not rescale any icon.
     */
    private const val SIZE = 16

    // Retro palette (ARGB)
    private const val OUTLINE = 0xFF_362617.toInt()
    private const val FRAME = 0xFF_7A6244.toInt()
    private const val WOOD = 0xFF_B38C5F.toInt()
    private const val LIGHT = 0xFF_FBF6EA.toInt()
    private const val WHITE = 0xFF_FFFFFF.toInt()
    private const val GREEN = 0xFF_7BC273.toInt()
    private const val GREEN_D = 0xFF_5BA85B.toInt()
    private const val PINK = 0xFF_F3A7B1.toInt()
    private const val BLUE = 0xFF_6FB7E5.toInt()
    private const val YELLOW = 0xFF_E9C770.toInt()
    private const val RED = 0xFF_E56C6C.toInt()
    private const val SILVER = 0xFF_B7B0A2.toInt()
    /**
     * Partial alpha such as this is stored unchanged by px, not blended with the pixel underneath.
     */
    private const val SHADOW = 0x66_000000
    private const val BG_INSET_DARK = 0xFF_E0D2A8.toInt()

    val brush: class_2960 = id("brush")
    val bucket: class_2960 = id("bucket")
    val palette: class_2960 = id("palette")
    val stamp: class_2960 = id("stamp")
    val more: class_2960 = id("more")
    val undo: class_2960 = id("undo")
    val redo: class_2960 = id("redo")
    val save: class_2960 = id("save")
    val export: class_2960 = id("export")
    val perspective: class_2960 = id("perspective")
    val clear: class_2960 = id("clear")
    val line: class_2960 = id("line")
    val rect: class_2960 = id("rect")
    val rectFill: class_2960 = id("rect_fill")
    val circle: class_2960 = id("circle")
    val circleFill: class_2960 = id("circle_fill")
    val spray: class_2960 = id("spray")
    val eyedropper: class_2960 = id("eyedropper")
    val mirror: class_2960 = id("mirror")
    val settings: class_2960 = id("settings")
    val coffee: class_2960 = id("coffee")

    /**
     * Each id joins NS with a path built from the name; this code never reads a file at that path,
     * and the path only serves as the key the images are registered under.
     */
    private fun id(name: String): class_2960 = class_2960.method_60655(NS, "textures/gui/icons/$name.png")

    /**
     * Volatile so that a thread checking the flag outside the lock sees the write made inside it.
     */
    @Volatile private var registered = false

    /**
     * Uses double-checked locking: a cheap unsynchronised check, then a second check under the
     * lock so two racing callers cannot both register. Safe to call every frame.
     */
    fun ensureRegistered() {
        if (registered) return
        synchronized(this) {
            if (registered) return
            // No client or texture manager yet: nothing is registered, a later call tries again.
            val mc = class_310.method_1551() ?: return
            val tm = mc.method_1531() ?: return
            // Icons are built and registered one at a time. If a builder or registration throws,
            // registered stays false and the next call registers everything again from the first
            // icon.
            tm.method_4616(brush, class_1043(buildBrush()))
            tm.method_4616(bucket, class_1043(buildBucket()))
            tm.method_4616(palette, class_1043(buildPalette()))
            tm.method_4616(stamp, class_1043(buildStamp()))
            tm.method_4616(more, class_1043(buildMore()))
            tm.method_4616(undo, class_1043(buildUndo()))
            tm.method_4616(redo, class_1043(buildRedo()))
            tm.method_4616(save, class_1043(buildSave()))
            tm.method_4616(export, class_1043(buildExport()))
            tm.method_4616(perspective, class_1043(buildPerspective()))
            tm.method_4616(clear, class_1043(buildClear()))
            tm.method_4616(line, class_1043(buildLine()))
            tm.method_4616(rect, class_1043(buildRect(false)))
            tm.method_4616(rectFill, class_1043(buildRect(true)))
            tm.method_4616(circle, class_1043(buildCircle(false)))
            tm.method_4616(circleFill, class_1043(buildCircle(true)))
            tm.method_4616(spray, class_1043(buildSpray()))
            tm.method_4616(eyedropper, class_1043(buildEyedropper()))
            tm.method_4616(mirror, class_1043(buildMirror()))
            tm.method_4616(settings, class_1043(buildSettings()))
            tm.method_4616(coffee, class_1043(buildCoffee()))
            // Set only after all 21 registrations succeed, so an early return or exception leaves
            // the next call to retry.
            registered = true
        }
    }

    // ----- pixel primitives (the image's pixel setter takes ABGR 0xAABBGGRR) -----
    private fun blank(): class_1011 {
        // The third argument is false. The loop below writes 0 to every pixel, so all icons start
        // fully transparent.
        val img = class_1011(SIZE, SIZE, false)
        // transparent (A=0 everywhere)
        for (y in 0 until SIZE) for (x in 0 until SIZE) img.method_4305(x, y, 0)
        return img
    }

    /**
     * Colours come in as ARGB. Coordinates outside 0..15 are clipped silently, so shapes may run
     * off the edge. A colour with zero alpha makes the pixel transparent, which carves shapes.
     */
    private fun px(img: class_1011, x: Int, y: Int, argb: Int) {
        // Clipping here lets shapes such as the ring in buildUndo or the disc in buildBrush extend
        // past the border without any bounds checks in the callers.
        if (x !in 0 until SIZE || y !in 0 until SIZE) return
        // Any colour whose top byte is 0, including the literal 0 passed by carving code, becomes
        // a fully transparent pixel, whatever its RGB bits hold.
        if ((argb ushr 24) == 0) { img.method_4305(x, y, 0); return }
        val a = argb ushr 24 and 0xFF; val r = argb ushr 16 and 0xFF; val g = argb ushr 8 and 0xFF; val b = argb and 0xFF
        // Swaps the red and blue bytes. For example, BLUE 0xFF6FB7E5 becomes a=FF, r=6F, g=B7,
        // b=E5, and it is stored as 0xFFE5B76F.
        img.method_4305(x, y, (a shl 24) or (b shl 16) or (g shl 8) or r)
    }

    /**
     * Both corners are inclusive, so (3,4)-(12,12) fills 10×9 pixels. If x0 > x1 or y0 > y1, the
     * ranges are empty and nothing is drawn.
     */
    private fun rect(img: class_1011, x0: Int, y0: Int, x1: Int, y1: Int, argb: Int) {
        for (y in y0..y1) for (x in x0..x1) px(img, x, y, argb)
    }

    /**
     * The corners are written twice, which is harmless because writes overwrite. A rectangle one
     * pixel tall or wide degenerates to a solid bar.
     */
    private fun rectOutline(img: class_1011, x0: Int, y0: Int, x1: Int, y1: Int, argb: Int) {
        for (x in x0..x1) { px(img, x, y0, argb); px(img, x, y1, argb) }
        for (y in y0..y1) { px(img, x0, y, argb); px(img, x1, y, argb) }
    }

    private fun line(img: class_1011, x0: Int, y0: Int, x1: Int, y1: Int, argb: Int) {
        // Bresenham
        var x = x0; var y = y0
        // dy is kept negative so that a single err can steer both axes. For example, (2,13)→(13,2)
        // gives dx=11, dy=-11, err=0. On each step e2=0 passes both tests, so x and y both move,
        // and the result is a pure 12-pixel diagonal.
        val dx = kotlin.math.abs(x1 - x0); val dy = -kotlin.math.abs(y1 - y0)
        val sx = if (x0 < x1) 1 else -1; val sy = if (y0 < y1) 1 else -1
        var err = dx + dy
        while (true) {
            px(img, x, y, argb)
            // Both endpoints are always drawn. The loop stops exactly at (x1,y1), including when
            // the two endpoints are the same point.
            if (x == x1 && y == y1) break
            val e2 = 2 * err
            if (e2 >= dy) { err += dy; x += sx }
            if (e2 <= dx) { err += dx; y += sy }
        }
    }

    private fun disc(img: class_1011, cx: Int, cy: Int, r: Int, argb: Int) {
        // Uses the test dx²+dy² ≤ r², so r=1 gives a 5-pixel plus shape rather than a 3×3 square,
        // and r=0 gives a single pixel.
        for (dy in -r..r) for (dx in -r..r) if (dx * dx + dy * dy <= r * r) px(img, cx + dx, cy + dy, argb)
    }

    private fun ring(img: class_1011, cx: Int, cy: Int, r: Int, argb: Int) {
        // Keeps points whose squared distance lies in [(r-1)², r²]. For r=6, that is 25..36, a
        // band roughly one pixel thick. With r=0, the lower bound 1 exceeds the upper bound 0, so
        // nothing is drawn.
        val r2 = r * r; val r2i = (r - 1) * (r - 1)
        for (dy in -r..r) for (dx in -r..r) {
            val d = dx * dx + dy * dy
            if (d <= r2 && d >= r2i) px(img, cx + dx, cy + dy, argb)
        }
    }

    // ----- icon builders (16×16) -----

    private fun buildBrush(): class_1011 {
        val img = blank()
        // top-right shaft
        line(img, 13, 1, 7, 7, OUTLINE); line(img, 14, 2, 8, 8, WOOD); line(img, 15, 3, 9, 9, OUTLINE)
        // middle ferrule
        line(img, 6, 8, 9, 11, OUTLINE); line(img, 7, 7, 10, 10, SILVER); line(img, 8, 6, 11, 9, OUTLINE)
        // paint tip + drop
        line(img, 2, 13, 6, 9, OUTLINE); line(img, 3, 13, 7, 9, GREEN)
        line(img, 4, 13, 8, 9, GREEN_D); line(img, 5, 14, 8, 11, OUTLINE)
        disc(img, 2, 14, 1, GREEN); px(img, 1, 15, OUTLINE)
        return img
    }

    private fun buildBucket(): class_1011 {
        val img = blank()
        // handle arc
        line(img, 4, 4, 6, 2, OUTLINE); line(img, 6, 2, 9, 2, OUTLINE); line(img, 9, 2, 11, 4, OUTLINE)
        // can body
        line(img, 3, 5, 4, 14, OUTLINE); line(img, 12, 5, 11, 14, OUTLINE)
        // The slanted sides go from x=3→4 and x=12→11, so the can narrows toward the bottom row at
        // y=14.
        rect(img, 3, 5, 12, 5, OUTLINE)
        rect(img, 4, 14, 11, 14, OUTLINE)
        rect(img, 4, 6, 11, 13, SILVER)
        // The outline line redraws row 6 after the blue fill, so only row 7 stays blue as the
        // paint surface. The pixels below form a drip that runs over the bottom edge.
        rect(img, 4, 6, 11, 7, BLUE); line(img, 4, 6, 11, 6, OUTLINE)
        px(img, 7, 8, BLUE); px(img, 8, 8, BLUE)
        line(img, 7, 14, 7, 15, BLUE)
        return img
    }

    private fun buildPalette(): class_1011 {
        val img = blank()
        disc(img, 8, 9, 6, LIGHT); ring(img, 8, 9, 6, OUTLINE)
        // The disc at (11,11) clears five pixels, but ring r=2 covers squared distances 1..4, so
        // it redraws the four outer ones. Only the centre pixel (11,11) stays transparent.
        disc(img, 11, 11, 1, 0); ring(img, 11, 11, 2, OUTLINE)
        disc(img, 5, 6, 1, RED); disc(img, 8, 5, 1, YELLOW); disc(img, 11, 6, 1, BLUE)
        disc(img, 5, 10, 1, GREEN); disc(img, 7, 12, 1, PINK)
        return img
    }

    private fun buildStamp(): class_1011 {
        val img = blank()
        // The handle is stacked top-down: knob (rows 2–3), outlined grip (4–5), neck (6–7), then
        // the outlined base (8–12).
        rect(img, 7, 2, 8, 3, OUTLINE); rect(img, 6, 4, 9, 5, FRAME); rectOutline(img, 6, 4, 9, 5, OUTLINE)
        rect(img, 7, 6, 8, 7, FRAME)
        rect(img, 3, 8, 12, 12, LIGHT); rectOutline(img, 3, 8, 12, 12, OUTLINE)
        // ink bar
        line(img, 2, 14, 13, 14, BLUE); px(img, 4, 15, BLUE); px(img, 8, 15, BLUE); px(img, 11, 15, BLUE)
        return img
    }

    private fun buildMore(): class_1011 {
        val img = blank()
        // Each dot is a radius-1 plus shape centred on row 8, so it reaches rows 7–9 and touches
        // the bottom outline row of the box.
        rect(img, 2, 6, 13, 9, LIGHT); rectOutline(img, 2, 6, 13, 9, OUTLINE)
        disc(img, 5, 8, 1, OUTLINE); disc(img, 8, 8, 1, OUTLINE); disc(img, 11, 8, 1, OUTLINE)
        return img
    }

    private fun buildSettings(): class_1011 {
        // gear (8 teeth)
        val img = blank()
        // The eight teeth are 2×2 blocks that sit outside, or just at, the radius-5 body, so they
        // stay visible after the discs are drawn.
        rect(img, 7, 1, 8, 2, OUTLINE); rect(img, 7, 13, 8, 14, OUTLINE)
        rect(img, 1, 7, 2, 8, OUTLINE); rect(img, 13, 7, 14, 8, OUTLINE)
        rect(img, 3, 3, 4, 4, OUTLINE); rect(img, 11, 3, 12, 4, OUTLINE)
        rect(img, 3, 11, 4, 12, OUTLINE); rect(img, 11, 11, 12, 12, OUTLINE)
        // The discs go from largest to smallest. Each covers the centre of the previous one, which
        // leaves an outline band, a FRAME ring, a LIGHT ring and an outline hub.
        disc(img, 8, 8, 5, OUTLINE); disc(img, 8, 8, 4, FRAME); disc(img, 8, 8, 2, LIGHT); disc(img, 8, 8, 1, OUTLINE)
        return img
    }

    private fun buildCoffee(): class_1011 {
        // steaming coffee mug
        val img = blank()
        // Each steam wisp is three pixels that zig one column right and back.
        px(img, 6, 1, OUTLINE); px(img, 7, 2, OUTLINE); px(img, 6, 3, OUTLINE)
        px(img, 9, 1, OUTLINE); px(img, 10, 2, OUTLINE); px(img, 9, 3, OUTLINE)
        rect(img, 3, 6, 11, 6, OUTLINE); rect(img, 3, 13, 11, 13, OUTLINE)
        rect(img, 3, 7, 3, 12, OUTLINE); rect(img, 11, 7, 11, 12, OUTLINE)
        rect(img, 4, 7, 10, 12, 0xFF_6B3F1B.toInt())
        rect(img, 4, 7, 10, 7, 0xFF_A76A35.toInt())
        // handle
        rect(img, 12, 8, 13, 8, OUTLINE); rect(img, 13, 9, 13, 10, OUTLINE); rect(img, 12, 11, 13, 11, OUTLINE)
        return img
    }

    private fun buildUndo(): class_1011 {
        val img = blank()
        // curved arrow: ring with head pointing left
        ring(img, 8, 9, 5, OUTLINE)
        // carve the right/upper part so it reads as an arc
        for (y in 4..8) for (x in 9..14) px(img, x, y, 0)
        line(img, 3, 7, 3, 11, OUTLINE); px(img, 2, 9, OUTLINE); px(img, 4, 9, OUTLINE)
        line(img, 3, 7, 5, 5, OUTLINE); line(img, 3, 11, 5, 13, OUTLINE)
        return img
    }

    private fun buildRedo(): class_1011 {
        val img = blank()
        ring(img, 8, 9, 5, OUTLINE)
        // The carved area and the arrowhead sit at the mirrored columns of buildUndo (1–6 and
        // x=12), and the ring keeps the same centre at (8,9).
        for (y in 4..8) for (x in 1..6) px(img, x, y, 0)
        line(img, 12, 7, 12, 11, OUTLINE); px(img, 11, 9, OUTLINE); px(img, 13, 9, OUTLINE)
        line(img, 12, 7, 10, 5, OUTLINE); line(img, 12, 11, 10, 13, OUTLINE)
        return img
    }

    private fun buildSave(): class_1011 {
        val img = blank()
        rect(img, 2, 2, 13, 13, BLUE); rectOutline(img, 2, 2, 13, 13, OUTLINE)
        // This fill covers row 2 from x=5 to 11, over the top outline drawn just before it.
        rect(img, 5, 2, 11, 5, SILVER)
        rect(img, 9, 3, 10, 5, OUTLINE)
        rect(img, 4, 8, 11, 12, LIGHT); rectOutline(img, 4, 8, 11, 12, OUTLINE)
        line(img, 5, 10, 10, 10, FRAME)
        return img
    }

    private fun buildExport(): class_1011 {
        val img = blank()
        rect(img, 2, 2, 9, 13, LIGHT); rectOutline(img, 2, 2, 9, 13, OUTLINE)
        line(img, 4, 5, 7, 5, FRAME); line(img, 4, 7, 7, 7, FRAME); line(img, 4, 9, 6, 9, FRAME)
        // arrow out to the right
        rect(img, 8, 7, 13, 8, OUTLINE)
        line(img, 11, 5, 14, 7, OUTLINE); line(img, 11, 10, 14, 8, OUTLINE)
        return img
    }

    private fun buildPerspective(): class_1011 {
        val img = blank()
        // light left face, darker right face, drawn first so the edges stay on top
        rect(img, 4, 6, 7, 9, LIGHT); rect(img, 4, 9, 7, 13, LIGHT)
        rect(img, 9, 6, 11, 10, BG_INSET_DARK); rect(img, 9, 11, 11, 13, BG_INSET_DARK)
        // cube edges
        line(img, 7, 2, 12, 5, OUTLINE); line(img, 3, 5, 7, 2, OUTLINE)
        line(img, 3, 5, 8, 8, OUTLINE); line(img, 8, 8, 12, 5, OUTLINE)
        line(img, 3, 5, 3, 11, OUTLINE); line(img, 12, 5, 12, 11, OUTLINE); line(img, 8, 8, 8, 14, OUTLINE)
        line(img, 3, 11, 8, 14, OUTLINE); line(img, 8, 14, 12, 11, OUTLINE)
        return img
    }

    private fun buildLine(): class_1011 {
        val img = blank()
        line(img, 2, 13, 13, 2, OUTLINE)
        // The blue line ends one pixel up and one pixel left of the outline diagonal, so it runs
        // just above it. The end discs then cap both ends.
        line(img, 2, 12, 12, 2, BLUE)
        disc(img, 2, 13, 1, OUTLINE)
        disc(img, 13, 2, 1, OUTLINE)
        return img
    }

    private fun buildRect(filled: Boolean): class_1011 {
        val img = blank()
        // The fill and the outline share the same corners, so the outline overwrites the fill's
        // border pixels.
        if (filled) rect(img, 3, 4, 12, 12, BLUE)
        rectOutline(img, 3, 4, 12, 12, OUTLINE)
        return img
    }

    private fun buildCircle(filled: Boolean): class_1011 {
        val img = blank()
        // The disc of radius 5 covers squared distances up to 25, and ring 6 covers 25..36. The
        // ring is drawn last and owns the shared d=25 pixels.
        if (filled) disc(img, 8, 8, 5, BLUE)
        ring(img, 8, 8, 6, OUTLINE)
        return img
    }

    private fun buildSpray(): class_1011 {
        val img = blank()
        // can body
        rect(img, 5, 5, 9, 14, SILVER); rectOutline(img, 5, 5, 9, 14, OUTLINE)
        rect(img, 6, 3, 8, 4, FRAME); rectOutline(img, 6, 3, 8, 4, OUTLINE)
        // mist
        px(img, 10, 2, BLUE); px(img, 11, 4, BLUE); px(img, 12, 2, BLUE); px(img, 13, 5, BLUE)
        px(img, 11, 6, BLUE); px(img, 13, 7, BLUE); px(img, 14, 4, BLUE); px(img, 12, 8, BLUE)
        return img
    }

    private fun buildEyedropper(): class_1011 {
        val img = blank()
        // The three bulb lines are parallel diagonals one column apart, and the tube below uses
        // the same pattern.
        line(img, 11, 2, 14, 5, OUTLINE); line(img, 10, 3, 13, 6, FRAME); line(img, 12, 1, 15, 4, OUTLINE)
        line(img, 3, 13, 9, 7, OUTLINE)
        line(img, 4, 13, 9, 8, SILVER)
        line(img, 5, 14, 10, 9, OUTLINE)
        disc(img, 2, 14, 1, RED)
        px(img, 1, 15, OUTLINE)
        return img
    }

    private fun buildMirror(): class_1011 {
        val img = blank()
        line(img, 8, 1, 8, 14, OUTLINE)
        line(img, 2, 8, 6, 8, OUTLINE); line(img, 10, 8, 14, 8, OUTLINE)
        // arrowheads
        line(img, 2, 8, 4, 6, OUTLINE); line(img, 2, 8, 4, 10, OUTLINE)
        line(img, 14, 8, 12, 6, OUTLINE); line(img, 14, 8, 12, 10, OUTLINE)
        // The dots on either side of the axis at x=8 are coloured differently, so the two halves
        // can be told apart.
        disc(img, 4, 4, 1, BLUE); disc(img, 12, 4, 1, RED)
        return img
    }

    private fun buildClear(): class_1011 {
        val img = blank()
        // puck + slash
        disc(img, 8, 8, 6, LIGHT); ring(img, 8, 8, 6, RED)
        // Ring 6 covers d=25..36 and ring 5 covers d=16..25. Together they draw a red border about
        // two pixels thick.
        ring(img, 8, 8, 5, RED)
        // diagonal slash
        for (i in -4..4) { px(img, 8 + i, 8 + i, RED); px(img, 8 + i + 1, 8 + i, RED) }
        return img
    }

}
