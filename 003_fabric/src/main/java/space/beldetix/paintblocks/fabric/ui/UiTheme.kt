/*
 * Holds the active UI theme and its colour palette, and draws rounded UI shapes from
 * one-pixel-high rectangle fills. applyTheme records the chosen theme and overwrites every mutable
 * colour field at once. The drawing helpers read those fields when they are called, so a theme
 * change only shows in shapes drawn after applyTheme returns. The GLASS, ACCENT, DANGER and
 * TEXT_LIGHT constants are the same in every theme. Colours are packed ARGB ints, with alpha in
 * the top byte.
 */
package space.beldetix.paintblocks.fabric.ui

import kotlin.math.abs
import kotlin.math.min
import kotlin.math.sqrt
import net.minecraft.class_332

/**
 * Paintblocks tool-UI design tokens with a colour palette per theme.
 */
object UiTheme {

    /**
     * swatchBg equals the BG_CARD value that applyTheme sets for the same theme, and swatchAccent
     * equals one of that theme's accent colours, so a picker can preview a theme without applying
     * it.
     */
    enum class Theme(val id: String, val displayName: String, val swatchAccent: Int, val swatchBg: Int) {
        /**
         * Literals starting 0x80 or above exceed Int.MAX_VALUE and are typed as Long, so toInt()
         * wraps them into the negative Int with the same bits; smaller literals such as 0x55101418
         * are already Int.
         */
        LIGHT("light", "Light", 0xFF7BC273.toInt(), 0xFFFBF6EA.toInt()),
        DARK("dark", "Dark", 0xFF7BC273.toInt(), 0xFF1E2230.toInt()),
        CATPPUCCIN("catppuccin", "Catppuccin", 0xFF89B4FA.toInt(), 0xFF1E1E2E.toInt()),
        NORD("nord", "Nord", 0xFF88C0D0.toInt(), 0xFF2E3440.toInt()),
        LUMA("luma", "Luma", 0xFF316AC5.toInt(), 0xFFECE9D8.toInt()),
        BEST("best", "Best", 0xFF7C5CFF.toInt(), 0xFF151922.toInt()),
        ROSE_PINE("rosepine", "Rosé Pine", 0xFF31748F.toInt(), 0xFF191724.toInt());

        companion object {
            /**
             * Scans the entries in order, and a null or unknown id falls back to LIGHT instead of
             * failing.
             */
            fun byId(id: String?): Theme = values().find { it.id == id } ?: LIGHT
        }
    }

    /**
     * Volatile makes each write visible to reads of this field on other threads.
     */
    @Volatile private var currentTheme: Theme = Theme.LIGHT
    fun getCurrentTheme(): Theme = currentTheme

    /**
     * currentTheme is written before the colours; every branch sets all fourteen colour fields, so
     * no value from the previous theme is left behind.
     */
    fun applyTheme(theme: Theme) {
        currentTheme = theme
        when (theme) {
            Theme.LIGHT -> {
                BG_DIM = 0x55101418
                BG_CARD = 0xFFFBF6EA.toInt()
                BG_INSET = 0xFFF1E8D2.toInt()
                BG_HOVER = 0xFFF6EBCF.toInt()
                BORDER_SOFT = 0xFFD9C79A.toInt()
                BORDER_STRONG = 0xFF7A6244.toInt()
                ACCENT_GREEN = 0xFF7BC273.toInt()
                ACCENT_GREEN_D = 0xFF5BA85B.toInt()
                ACCENT_PINK = 0xFFF3A7B1.toInt()
                ACCENT_BLUE = 0xFF6FB7E5.toInt()
                TEXT_DARK = 0xFF362617.toInt()
                TEXT_MUTED = 0xFF8A765A.toInt()
                TEXT_ON_ACCENT = 0xFFFFFFFF.toInt()
                SHADOW = 0x33000000
            }
            Theme.DARK -> {
                BG_DIM = 0xAA0A0E14.toInt()
                BG_CARD = 0xFF1E2230.toInt()
                BG_INSET = 0xFF161A26.toInt()
                BG_HOVER = 0xFF2A3142.toInt()
                BORDER_SOFT = 0xFF2E3447.toInt()
                BORDER_STRONG = 0xFF515A75.toInt()
                ACCENT_GREEN = 0xFF7BC273.toInt()
                ACCENT_GREEN_D = 0xFF5BA85B.toInt()
                ACCENT_PINK = 0xFFE57B86.toInt()
                ACCENT_BLUE = 0xFF6FB7E5.toInt()
                TEXT_DARK = 0xFFE6EAF2.toInt()
                TEXT_MUTED = 0xFF9AA4B2.toInt()
                TEXT_ON_ACCENT = 0xFFFFFFFF.toInt()
                SHADOW = 0x55000000
            }
            Theme.CATPPUCCIN -> {
                BG_DIM = 0xAA11111B.toInt()
                BG_CARD = 0xFF1E1E2E.toInt()
                BG_INSET = 0xFF181825.toInt()
                BG_HOVER = 0xFF313244.toInt()
                BORDER_SOFT = 0xFF45475A.toInt()
                BORDER_STRONG = 0xFF6C7086.toInt()
                ACCENT_GREEN = 0xFFA6E3A1.toInt()
                ACCENT_GREEN_D = 0xFF94D391.toInt()
                ACCENT_PINK = 0xFFF5C2E7.toInt()
                ACCENT_BLUE = 0xFF89B4FA.toInt()
                TEXT_DARK = 0xFFCDD6F4.toInt()
                TEXT_MUTED = 0xFFA6ADC8.toInt()
                TEXT_ON_ACCENT = 0xFF1E1E2E.toInt()
                SHADOW = 0x55000000
            }
            Theme.NORD -> {
                BG_DIM = 0xAA1B202A.toInt()
                BG_CARD = 0xFF2E3440.toInt()
                BG_INSET = 0xFF3B4252.toInt()
                BG_HOVER = 0xFF434C5E.toInt()
                BORDER_SOFT = 0xFF4C566A.toInt()
                BORDER_STRONG = 0xFFD8DEE9.toInt()
                ACCENT_GREEN = 0xFFA3BE8C.toInt()
                ACCENT_GREEN_D = 0xFF8FA876.toInt()
                ACCENT_PINK = 0xFFB48EAD.toInt()
                ACCENT_BLUE = 0xFF88C0D0.toInt()
                TEXT_DARK = 0xFFECEFF4.toInt()
                TEXT_MUTED = 0xFFD8DEE9.toInt()
                TEXT_ON_ACCENT = 0xFF2E3440.toInt()
                SHADOW = 0x55000000
            }
            Theme.LUMA -> {
                BG_DIM = 0x66003C74
                BG_CARD = 0xFFECE9D8.toInt()
                BG_INSET = 0xFFFFFFFF.toInt()
                BG_HOVER = 0xFFD7E4F2.toInt()
                BORDER_SOFT = 0xFFACA899.toInt()
                BORDER_STRONG = 0xFF003C74.toInt()
                ACCENT_GREEN = 0xFF7CB342.toInt()
                ACCENT_GREEN_D = 0xFF558B2F.toInt()
                ACCENT_PINK = 0xFFE8B4D0.toInt()
                ACCENT_BLUE = 0xFF316AC5.toInt()
                TEXT_DARK = 0xFF000000.toInt()
                TEXT_MUTED = 0xFF555555.toInt()
                TEXT_ON_ACCENT = 0xFFFFFFFF.toInt()
                SHADOW = 0x33000000
            }
            Theme.BEST -> {
                BG_DIM = 0xCC0D0F14.toInt()
                BG_CARD = 0xFF151922.toInt()
                BG_INSET = 0xFF0F1219.toInt()
                BG_HOVER = 0xFF1C2130.toInt()
                BORDER_SOFT = 0xFF242A3A.toInt()
                BORDER_STRONG = 0xFF3A4359.toInt()
                ACCENT_GREEN = 0xFF7C5CFF.toInt()
                ACCENT_GREEN_D = 0xFF9278FF.toInt()
                ACCENT_PINK = 0xFFFF6BB5.toInt()
                ACCENT_BLUE = 0xFF6FB7E5.toInt()
                TEXT_DARK = 0xFFE6EAF2.toInt()
                TEXT_MUTED = 0xFF9AA4B2.toInt()
                TEXT_ON_ACCENT = 0xFFFFFFFF.toInt()
                SHADOW = 0x66000000
            }
            Theme.ROSE_PINE -> {
                BG_DIM = 0xAA13111E.toInt()
                BG_CARD = 0xFF191724.toInt()
                BG_INSET = 0xFF1F1D2E.toInt()
                BG_HOVER = 0xFF26233A.toInt()
                BORDER_SOFT = 0xFF403D52.toInt()
                BORDER_STRONG = 0xFF6E6A86.toInt()
                ACCENT_GREEN = 0xFF31748F.toInt()
                ACCENT_GREEN_D = 0xFF286077.toInt()
                ACCENT_PINK = 0xFFEBBCBA.toInt()
                ACCENT_BLUE = 0xFF9CCFD8.toInt()
                TEXT_DARK = 0xFFE0DEF4.toInt()
                TEXT_MUTED = 0xFF908CAA.toInt()
                TEXT_ON_ACCENT = 0xFF191724.toInt()
                SHADOW = 0x55000000
            }
        }
    }

    /**
     * These starting values match the LIGHT branch, so before any applyTheme call the colours
     * agree with currentTheme being LIGHT. JvmField exposes each one as a plain static field.
     */
    @JvmField var BG_DIM = 0x55101418
    @JvmField var BG_CARD = 0xFFFBF6EA.toInt()
    @JvmField var BG_INSET = 0xFFF1E8D2.toInt()
    @JvmField var BG_HOVER = 0xFFF6EBCF.toInt()
    @JvmField var BORDER_SOFT = 0xFFD9C79A.toInt()
    @JvmField var BORDER_STRONG = 0xFF7A6244.toInt()
    @JvmField var ACCENT_GREEN = 0xFF7BC273.toInt()
    @JvmField var ACCENT_GREEN_D = 0xFF5BA85B.toInt()
    @JvmField var ACCENT_PINK = 0xFFF3A7B1.toInt()
    @JvmField var ACCENT_BLUE = 0xFF6FB7E5.toInt()
    @JvmField var TEXT_DARK = 0xFF362617.toInt()
    @JvmField var TEXT_MUTED = 0xFF8A765A.toInt()
    @JvmField var TEXT_ON_ACCENT = 0xFFFFFFFF.toInt()
    @JvmField var SHADOW = 0x33000000

    /**
     * Unlike the fields above, these compile-time constants ignore the theme.
     */
    const val GLASS_BG = 0xCC141821.toInt()
    const val GLASS_BG_SOFT = 0x99141821.toInt()
    const val GLASS_INSET = 0xCC0E1219.toInt()
    const val GLASS_HOVER = 0xCC1F2632.toInt()
    const val GLASS_BORDER = 0x33FFFFFF.toInt()
    const val GLASS_DIVIDER = 0x22FFFFFF.toInt()
    const val ACCENT = 0xFFFFB46B.toInt()
    const val ACCENT_SOFT = 0x33FFB46B
    const val DANGER = 0xFFE56C6C.toInt()
    const val TEXT_LIGHT = 0xFFF2EEE6.toInt()
    const val TEXT_LIGHT_MUT = 0xFFA9B0BD.toInt()

    /** Rounded fill via horizontal-scanline scan-line fill. */
    fun roundedFill(ctx: class_332, x: Int, y: Int, w: Int, h: Int, color: Int, r: Int = 6) {
        // The radius is capped at half the shorter side, so two opposite corners never overlap,
        // and negative inputs clamp to 0. For example, r = 6 with w = 20 and h = 10 gives rad = 5.
        val rad = min(r, min(w, h) / 2).coerceAtLeast(0)
        if (rad == 0) {
            // With no rounding, a single rectangle covers the whole area.
            ctx.method_25294(x, y, x + w, y + h, color); return
        }
        // The middle band spans the full width between the two corner rows; it is empty when rad
        // is exactly h / 2.
        ctx.method_25294(x, y + rad, x + w, y + h - rad, color)
        for (i in 0 until rad) {
            val dy = rad - i
            // Sampling at dy - 0.5 measures the circle at the centre of the row. With rad = 5 and
            // i = 0: dy = 5, inside = 25 - 20.25 = 4.75, so sqrt gives 2 and dx = 3, insetting the
            // top row by 3 pixels on each side.
            val inside = (rad * rad - (dy - 0.5) * (dy - 0.5)).coerceAtLeast(0.0)
            val dx = rad - sqrt(inside).toInt()
            // The top row i and its mirror at the bottom are drawn with the same inset, so the
            // shape is symmetric.
            ctx.method_25294(x + dx, y + i, x + w - dx, y + i + 1, color)
            ctx.method_25294(x + dx, y + h - i - 1, x + w - dx, y + h - i, color)
        }
    }

    /** Rounded 1px outline — straight edges plus per-pixel arcs at the corners. */
    fun roundedBorder(ctx: class_332, x: Int, y: Int, w: Int, h: Int, color: Int, r: Int = 6) {
        // Uses the same radius clamp as roundedFill, so a border drawn with the same arguments
        // lines up with the fill.
        val rad = min(r, min(w, h) / 2).coerceAtLeast(0)
        ctx.method_25294(x + rad, y, x + w - rad, y + 1, color)
        ctx.method_25294(x + rad, y + h - 1, x + w - rad, y + h, color)
        ctx.method_25294(x, y + rad, x + 1, y + h - rad, color)
        ctx.method_25294(x + w - 1, y + rad, x + w, y + h - rad, color)
        // With rad 0 the four edges above already span full sides, so there are no arcs to draw.
        if (rad == 0) return
        for (i in 0 until rad) {
            val dy = rad - i
            val inside = (rad * rad - (dy - 0.5) * (dy - 0.5)).coerceAtLeast(0.0)
            // Same inset as roundedFill, but only the single pixel at that inset is drawn in each
            // corner, which gives a one-pixel arc.
            val dx = rad - sqrt(inside).toInt()
            ctx.method_25294(x + dx, y + i, x + dx + 1, y + i + 1, color)
            ctx.method_25294(x + w - dx - 1, y + i, x + w - dx, y + i + 1, color)
            ctx.method_25294(x + dx, y + h - i - 1, x + dx + 1, y + h - i, color)
            ctx.method_25294(x + w - dx - 1, y + h - i - 1, x + w - dx, y + h - i, color)
        }
    }

    /** Dims everything behind a modal screen. */
    fun modalDim(ctx: class_332, w: Int, h: Int) = ctx.method_25294(0, 0, w, h, BG_DIM)

    /** The Paintblocks card: soft shadow + theme card fill + subtle border, rounded corners. */
    fun card(ctx: class_332, x: Int, y: Int, w: Int, h: Int) {
        // The fixed dark shadow is shifted by 1 and 3 pixels and drawn first. The card fill then
        // covers it except along the lower and right edges, and the border goes on top, so the
        // order matters. The radius is fixed at 12.
        roundedFill(ctx, x + 1, y + 3, w, h, 0x22000000, 12)
        roundedFill(ctx, x, y, w, h, BG_CARD, 12)
        roundedBorder(ctx, x, y, w, h, BORDER_SOFT, 12)
    }

    /** Filled circle drawn as horizontal scanlines. */
    fun circle(ctx: class_332, cx: Int, cy: Int, r: Int, color: Int) {
        // A radius of zero or less draws nothing.
        if (r <= 0) return
        for (dy in -r..r) {
            // Each row's half-width is floor(sqrt(r² - dy²)). For r = 3, row 0 gives dx = 3, a
            // 7-pixel span, and rows ±3 give dx = 0, a single pixel; 2r + 1 rows are drawn in all.
            val dx = sqrt((r * r - dy * dy).toDouble()).toInt()
            ctx.method_25294(cx - dx, cy + dy, cx + dx + 1, cy + dy + 1, color)
        }
    }

    /* ────── Glassmorphism primitives ────── */

    /** Circular outline (1px ring). */
    fun circleOutline(ctx: class_332, cx: Int, cy: Int, r: Int, color: Int) {
        if (r <= 0) return
        // The inner radius is one less, so the ring is the outer disc minus this inner disc.
        val rin = r - 1
        for (dy in -r..r) {
            val dx = sqrt((r * r - dy * dy).toDouble()).toInt()
            val ady = abs(dy)
            // Rows beyond the inner disc use -1, which makes the two spans below meet and fill the
            // whole row. For r = 3 and dy = 2: dx = 2 and dxIn = 0, so the left span covers cx-2
            // to cx and the right span covers cx+1 to cx+3.
            val dxIn = if (ady <= rin) sqrt((rin * rin - dy * dy).toDouble()).toInt() else -1
            // The left span runs from the outer edge up to the inner edge; the right span mirrors
            // it, starting one pixel past cx + dxIn.
            ctx.method_25294(cx - dx, cy + dy, cx - dxIn, cy + dy + 1, color)
            ctx.method_25294(cx + dxIn + 1, cy + dy, cx + dx + 1, cy + dy + 1, color)
        }
    }

    /** Frosted rounded card: soft shadow + translucent fill + light border. */
    fun glassCard(ctx: class_332, x: Int, y: Int, w: Int, h: Int, r: Int = 10) {
        // The shadow is shifted down 2 pixels, and the translucent fill then lets part of it show
        // through.
        roundedFill(ctx, x, y + 2, w, h, 0x33000000, r)
        roundedFill(ctx, x, y, w, h, GLASS_BG, r)
        roundedBorder(ctx, x, y, w, h, GLASS_BORDER, r)
    }

    /** Glass pill capsule. */
    fun pill(ctx: class_332, x: Int, y: Int, w: Int, h: Int) {
        // Half the height gives fully round ends, capped at 12. For example, h = 20 gives r = 10
        // and h = 30 gives r = 12.
        val r = min(h / 2, 12)
        roundedFill(ctx, x, y + 1, w, h, 0x33000000, r)
        roundedFill(ctx, x, y, w, h, GLASS_BG, r)
        roundedBorder(ctx, x, y, w, h, GLASS_BORDER, r)
    }

    /** Glass slot well: fill + 1px border. */
    fun glassSlot(ctx: class_332, x: Int, y: Int, w: Int, h: Int, r: Int = 8, fill: Int = GLASS_INSET) {
        // The fill defaults to GLASS_INSET, and callers may pass another colour while the border
        // stays fixed.
        roundedFill(ctx, x, y, w, h, fill, r)
        roundedBorder(ctx, x, y, w, h, GLASS_BORDER, r)
    }

    /** Active/selected glass slot: soft accent fill with an accent border. */
    fun glassSlotActive(ctx: class_332, x: Int, y: Int, w: Int, h: Int, r: Int = 8) {
        // There is no shadow here, so this can be drawn over an ordinary slot at the same bounds
        // to mark it as selected.
        roundedFill(ctx, x, y, w, h, ACCENT_SOFT, r)
        roundedBorder(ctx, x, y, w, h, ACCENT, r)
    }
}
