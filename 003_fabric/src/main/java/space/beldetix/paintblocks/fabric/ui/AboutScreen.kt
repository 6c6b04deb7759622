/*
 * Draws a fixed-size credits card in the middle of the window, with two buttons: one returns to
 * the screen this one was opened from, and one tries to open a donation page in the system
 * browser. method_25426 places the buttons with the same cardX/cardY centring that the draw method
 * uses, so they sit on the card's bottom edge. method_25394 paints the dimmed backdrop, the card,
 * the banner, the credit rows and the blurb, and calls super last.
 */
package space.beldetix.paintblocks.fabric.ui

import java.net.URI

import net.minecraft.class_156
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_437

class AboutScreen(private val parent: class_437? = null) : class_437(class_2561.method_43470("About PaintBlocks")) {

    /**
     * The card is a fixed 460x320, centred by cardX/cardY. For a window 854 wide, x = (854-460)/2
     * = 197. A window narrower than the card gives a negative x.
     */
    private var cardW = 460
    private var cardH = 320
    private fun cardX() = (field_22789 - cardW) / 2
    private fun cardY() = (field_22790 - cardH) / 2

    private data class CreditRow(val role: String, val name: String)
    private val credits = listOf(
        CreditRow("Lead Programmer", "Alex Rivera"),
        CreditRow("Assisting Programmer", "Sam Carter (quietbay)"),
        CreditRow("Art / Trailers", "pixel_maker_42"),
        CreditRow("Built with", "Fabric · Paper · Kotlin"),
    )

    override fun method_25426() {
        val cx = cardX(); val cy = cardY()
        /**
         * Done sits 18px inside the card's right edge and 40px above its bottom: x = cx+460-110-18
         * = cx+332.
         */
        method_37063(SoftButton(
            cx + cardW - 110 - 18, cy + cardH - 40, 110, 26,
            class_2561.method_43470("Done"), SoftButton.Style.PRIMARY, { method_25419() }))
        method_37063(SoftButton(
            cx + 18, cy + cardH - 40, 130, 26,
            class_2561.method_43470("Support on Ko-fi"), SoftButton.Style.GHOST,
            {
                // runCatching swallows any exception from building the URI or opening it, so a
                // failed launch shows nothing and the screen stays open.
                runCatching {
                    class_156.method_668().method_673(URI("https://donate.example/paintblocks"))
                }
            }))
    }

    /**
     * Hands back parent, which is null when the screen was built without one.
     */
    override fun method_25419() { field_22787?.method_1507(parent) }
    override fun method_25421() = false

    override fun method_25420(ctx: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        // Fills the whole window with a translucent dark ARGB colour whose alpha byte is 0xA0.
        ctx.method_25294(0, 0, field_22789, field_22790, 0xA0101010.toInt())
    }

    override fun method_25394(ctx: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        method_25420(ctx, mouseX, mouseY, partialTick)
        val cx = cardX(); val cy = cardY()
        // Card
        UiTheme.card(ctx, cx, cy, cardW, cardH)
        // Header banner
        val bannerH = 60
        UiTheme.roundedFill(ctx, cx, cy, cardW, bannerH, UiTheme.ACCENT_GREEN, 12)
        // The rounded fill rounds all four corners. This strip repaints the banner's bottom 12px
        // square, so only the top corners stay rounded.
        ctx.method_25294(cx, cy + bannerH - 12, cx + cardW, cy + bannerH, UiTheme.ACCENT_GREEN)
        // A faint 1px highlight just under the banner's top edge, inset 12px to clear the rounded
        // corners.
        ctx.method_25294(cx + 12, cy + 1, cx + cardW - 12, cy + 2, 0x33FFFFFF)
        ctx.method_25294(cx, cy + bannerH, cx + cardW, cy + bannerH + 1, UiTheme.BORDER_SOFT)

        // Title centered in banner
        val title = "Paint Blocks 1.0"
        val tw = field_22793.method_1727(title)
        // Centred text uses cx + (cardW - width) / 2. A title 100px wide starts at cx+180.
        ctx.method_51439(field_22793, class_2561.method_43470(title), cx + (cardW - tw) / 2, cy + 16, UiTheme.TEXT_ON_ACCENT, false)
        val ver = "build 2026.04.35  ·  © Example Studio LLC (Rivera Team) 2026"
        val vw = field_22793.method_1727(ver)
        ctx.method_51439(field_22793, class_2561.method_43470(ver), cx + (cardW - vw) / 2, cy + 32, 0xCCFFFFFF.toInt(), false)

        // Section label
        val sectionY = cy + bannerH + 14
        ctx.method_51439(field_22793, class_2561.method_43470("CREDITS"), cx + 24, sectionY, UiTheme.TEXT_MUTED, false)
        val labW = field_22793.method_1727("CREDITS")
        // The divider starts 8px after the label and stops 24px before the card's right edge,
        // hence the width cardW-48-labW-8.
        UiTheme.roundedFill(ctx, cx + 24 + labW + 8, sectionY + 4, cardW - 48 - labW - 8, 1, UiTheme.BORDER_SOFT, 0)

        // Credit rows
        var ry = sectionY + 18
        val roleColX = cx + 24
        // Names use a fixed column 130px right of the roles, so a role label wider than that would
        // run into its name.
        val nameColX = cx + 24 + 130
        for (c in credits) {
            ctx.method_51439(field_22793, class_2561.method_43470(c.role), roleColX, ry, UiTheme.TEXT_MUTED, false)
            ctx.method_51439(field_22793, class_2561.method_43470(c.name), nameColX, ry, UiTheme.TEXT_DARK, false)
            // Rows are 14px apart from sectionY+18, so the four credits end about 74px below the
            // section label.
            ry += 14
        }

        // Closing blurb
        val thanks = "Thanks for painting with us  ·  Completely free, funded via donations."
        val twf = field_22793.method_1727(thanks)
        // The blurb sits 60px above the card bottom and the buttons 40px above it, which leaves a
        // 20px gap.
        ctx.method_51439(field_22793, class_2561.method_43470(thanks),
            cx + (cardW - twf) / 2, cy + cardH - 60, UiTheme.TEXT_MUTED, false)

        // super runs after the custom drawing, so the buttons render on top of the card.
        super.method_25394(ctx, mouseX, mouseY, partialTick)
    }
}
