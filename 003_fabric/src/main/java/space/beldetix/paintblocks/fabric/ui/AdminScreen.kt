/*
 * Shows the reports held in AdminInbox as cards with hand-drawn action buttons, and sends a
 * clicked action through ClientNet. method_25426 asks for a fresh list when it runs, and again
 * whenever Refresh is pressed. Each frame, method_25394 reads AdminInbox.list(), clamps scroll and
 * draws the visible rows. method_25402 rebuilds the same row and button geometry to hit-test
 * clicks, so the layout constants and the button order in both methods must stay in step, or a
 * click would fire the wrong action.
 */
package space.beldetix.paintblocks.fabric.ui

import java.text.SimpleDateFormat
import java.util.Date

import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_437

import space.beldetix.paintblocks.common.AdminAction
import space.beldetix.paintblocks.common.AdminCommand
import space.beldetix.paintblocks.common.ReportReason
import space.beldetix.paintblocks.fabric.net.ClientNet
import space.beldetix.paintblocks.fabric.store.AdminInbox

class AdminScreen : class_437(class_2561.method_43470("PaintBlocks Admin")) {

    /**
     * Formats report timestamps and the last-update time in the JVM's default time zone.
     */
    private val df = SimpleDateFormat("yyyy-MM-dd HH:mm")
    /**
     * Index of the first visible row. The wheel only keeps it at zero or above; the upper bound is
     * applied while drawing.
     */
    private var scroll = 0

    override fun method_25426() {
        ClientNet.requestAdminList()
        method_37063(SoftButton(field_22789 - 110, field_22790 - 36, 90, 24,
            class_2561.method_43470("Refresh"), SoftButton.Style.GHOST,
            { ClientNet.requestAdminList() }))
        method_37063(SoftButton(field_22789 - 210, field_22790 - 36, 90, 24,
            class_2561.method_43470("Close"), SoftButton.Style.PRIMARY, { method_25419() }))
    }

    override fun method_25421() = false

    override fun method_25420(ctx: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        ctx.method_25294(0, 0, field_22789, field_22790, 0xC0101010.toInt())
    }

    override fun method_25394(ctx: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        method_25420(ctx, mouseX, mouseY, partialTick)
        // super draws the Refresh/Close widgets before the list. Rows always end at least 50px
        // above the bottom, and the widgets sit 36px above it, so the cards never cover them.
        super.method_25394(ctx, mouseX, mouseY, partialTick)
        val tf = field_22793
        ctx.method_51439(tf, class_2561.method_43470("Admin Panel — Open Reports"),
            24, 18, 0xFFFFFFFF.toInt(), false)
        val rows = AdminInbox.list()
        // lastUpdatedMs of 0 is taken to mean no list has arrived yet, and shows "never".
        ctx.method_51439(tf, class_2561.method_43470("${rows.size} report(s) — last updated ${if (AdminInbox.lastUpdatedMs == 0L) "never" else df.format(Date(AdminInbox.lastUpdatedMs))}"),
            24, 32, 0xFFB0B6C0.toInt(), false)

        if (rows.isEmpty()) {
            ctx.method_51439(tf, class_2561.method_43470("No open reports. Operators only — if this is empty unexpectedly,"),
                24, 80, 0xFFB0B6C0.toInt(), false)
            ctx.method_51439(tf, class_2561.method_43470("verify your permission node 'paintblocks.admin' is granted."),
                24, 92, 0xFFB0B6C0.toInt(), false)
            // Returning early skips all row layout; the widgets were already drawn by super.
            return
        }

        val listX = 20
        val listY = 56
        val rowH = 56
        // Rows that fit between the header and the button strip. A 480px-high window gives
        // (480-56-50)/56 = 6, and at least one row is always shown.
        val visible = ((field_22790 - listY - 50) / rowH).coerceAtLeast(1)
        // With 10 reports and 6 visible, scroll is held in 0..4. With fewer reports than visible
        // rows, it is pinned to 0.
        scroll = scroll.coerceIn(0, (rows.size - visible).coerceAtLeast(0))
        val end = (scroll + visible).coerceAtMost(rows.size)
        val listW = field_22789 - 2 * listX

        for (i in scroll until end) {
            val r = rows[i]
            val rx = listX; val ry = listY + (i - scroll) * rowH
            // Each card is 50px tall inside a 56px slot, which leaves a 6px gap between cards.
            UiTheme.roundedFill(ctx, rx, ry, listW, rowH - 6, UiTheme.BG_CARD, 6)
            UiTheme.roundedBorder(ctx, rx, ry, listW, rowH - 6, UiTheme.BORDER_SOFT, 6)
            // Reason accent strip
            ctx.method_25294(rx, ry, rx + 3, ry + rowH - 6, reasonColor(r.reason))
            ctx.method_51439(tf, class_2561.method_43470("#${r.id}  ${ReportReason.label(r.reason)}"),
                rx + 12, ry + 6, UiTheme.TEXT_DARK, false)
            // An empty painter name is shown as "?".
            ctx.method_51439(tf, class_2561.method_43470("by ${r.reporterName}  ·  painter: ${r.targetName.ifEmpty { "?" }}  ·  ${df.format(Date(r.timestampMs))}"),
                rx + 12, ry + 18, UiTheme.TEXT_MUTED, false)
            ctx.method_51439(tf, class_2561.method_43470("@ ${r.worldX},${r.worldY},${r.worldZ}  (${r.face.name.lowercase()})"),
                rx + 12, ry + 30, UiTheme.TEXT_MUTED, false)
            if (r.note.isNotBlank()) {
                // Only the first 80 characters of the note are drawn, on the card's last text
                // line.
                ctx.method_51439(tf, class_2561.method_43470("note: ${r.note.take(80)}"),
                    rx + 12, ry + 42, UiTheme.TEXT_DARK, false)
            }
            // Action buttons, drawn by hand
            val btnLabels = listOf("Dismiss", "Resolve", "Clear", "TP")
            // Buttons are laid out right to left from 4px inside the card edge. Each one moves
            // left by its width plus 6, so Dismiss ends up rightmost and TP leftmost. The width
            // pads the label by 7px on each side, which matches the text offset of bx+7.
            val btnX0 = rx + listW - 4
            var bx = btnX0
            for (lbl in btnLabels) {
                val w = field_22793.method_1727(lbl) + 14
                bx -= w + 6
                val by = ry + 18
                // Uses the same half-open bounds as the click test, so the hover highlight matches
                // exactly where a click registers.
                val hover = mouseX in bx until (bx + w) && mouseY in by until (by + 18)
                UiTheme.roundedFill(ctx, bx, by, w, 18, if (hover) UiTheme.BG_HOVER else UiTheme.BG_INSET, 4)
                UiTheme.roundedBorder(ctx, bx, by, w, 18, UiTheme.BORDER_SOFT, 4)
                ctx.method_51439(tf, class_2561.method_43470(lbl), bx + 7, by + 5, UiTheme.TEXT_DARK, false)
            }
        }
    }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // Only button 0 is tested against the row buttons; any other button goes straight to
        // super.
        if (button == 0) {
            val rows = AdminInbox.list()
            val listX = 20; val listY = 56; val rowH = 56; val listW = field_22789 - 2 * listX
            val visible = ((field_22790 - listY - 50) / rowH).coerceAtLeast(1)
            // Uses scroll as last clamped by drawing. If the list shrank since the last frame, end
            // is cut to the new size, so rows[i] stays in range.
            val end = (scroll + visible).coerceAtMost(rows.size)
            for (i in scroll until end) {
                val r = rows[i]
                val ry = listY + (i - scroll) * rowH
                var bx = listX + listW - 4
                // Must keep the same labels in the same order as btnLabels in method_25394,
                // because each button's x depends on the widths of the buttons laid out before it.
                val btns = listOf("Dismiss" to AdminAction.DISMISS, "Resolve" to AdminAction.RESOLVE, "Clear" to AdminAction.CLEAR_FACE, "TP" to AdminAction.TELEPORT)
                for ((lbl, code) in btns) {
                    val w = field_22793.method_1727(lbl) + 14
                    bx -= w + 6
                    val by = ry + 18
                    if (mouseX >= bx && mouseX < bx + w && mouseY >= by && mouseY < by + 18) {
                        // Sends the action code with the report id. Returning on the first hit
                        // means one click sends at most one action.
                        ClientNet.sendAdminAction(AdminCommand(code, r.id))
                        // Teleport also closes the screen after sending the action.
                        if (code == AdminAction.TELEPORT) method_25419()
                        return true
                    }
                }
            }
        }
        // Clicks that miss every row button fall through to super, which is how the Refresh and
        // Close widgets receive theirs.
        return super.method_25402(mouseX, mouseY, button)
    }

    override fun method_25401(mouseX: Double, mouseY: Double, hAmount: Double, vAmount: Double): Boolean {
        // A positive vAmount moves toward the top. toInt truncates, so a single delta below 1 in
        // size (e.g. 0.5) does not move the list. The event is always reported as handled.
        scroll = (scroll - vAmount.toInt()).coerceAtLeast(0)
        return true
    }

    /**
     * Any reason byte other than the three listed gets the fallback colour.
     */
    private fun reasonColor(reason: Byte): Int = when (reason) {
        ReportReason.OFFENSIVE -> 0xFFEF4444.toInt()
        ReportReason.SPAM -> 0xFFF59E0B.toInt()
        ReportReason.GRIEFING -> 0xFFA855F7.toInt()
        else -> 0xFF64748B.toInt()
    }
}
