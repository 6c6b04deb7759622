/*
 * Lets the player report a painted block face. openForCrosshair checks the current crosshair hit
 * and maps its side to a Face. It opens the screen only when ClientPaintStore holds a non-empty
 * canvas there, passing along the author name from AuthorCache. The drawing code and the click
 * handler share selectedReason and use the same row geometry, so what is shown matches what a
 * click picks. Submitting builds a ReportRecord from the target, reason and note, hands it to
 * ClientNet.sendReport and then calls method_25419.
 */
package space.beldetix.paintblocks.fabric.ui

import java.util.UUID

import net.minecraft.class_2350
import net.minecraft.class_239
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_342
import net.minecraft.class_3965
import net.minecraft.class_437

import space.beldetix.paintblocks.common.Face
import space.beldetix.paintblocks.common.ReportReason
import space.beldetix.paintblocks.common.ReportRecord
import space.beldetix.paintblocks.common.ReportStatus
import space.beldetix.paintblocks.fabric.net.ClientNet
import space.beldetix.paintblocks.fabric.store.AuthorCache
import space.beldetix.paintblocks.fabric.store.ClientPaintStore

/**
 * "Report painting" modal. Opens from a target block + face. The screen submits a
 * [ReportRecord] with reason + note and closes immediately.
 */
class ReportScreen(
    private val targetX: Int, private val targetY: Int, private val targetZ: Int,
    private val face: Face,
    private val targetName: String
) : class_437(class_2561.method_43470("Report painting")) {

    /**
     * Defaults to OFFENSIVE, so submitting without clicking any row still sends a reason.
     */
    private var selectedReason: Byte = ReportReason.OFFENSIVE
    /**
     * Assigned in method_25426; submit() reads it and is only reachable through the Submit button
     * created after that assignment.
     */
    private lateinit var noteField: class_342

    /**
     * Card size used by every layout and hit test; method_25426 overwrites both, so these starting
     * values only matter if cardX()/cardY() run before it.
     */
    private var cardW: Int = 380
    private var cardH: Int = 240
    /**
     * Recomputed on every call so layout follows the current field values: with field_22789 = 800
     * and cardW = 380, cardX() = (800 - 380) / 2 = 210.
     */
    private fun cardX(): Int = (field_22789 - cardW) / 2
    private fun cardY(): Int = (field_22790 - cardH) / 2

    override fun method_25426() {
        cardW = 380
        cardH = 250
        // With cardH = 250 the note field's top is cardY() + 170, below the reason rows (which end
        // at cardY() + 136) and above the buttons at cardY() + 210.
        noteField = class_342(field_22793, cardX() + 18, cardY() + cardH - 80, cardW - 36, 18, class_2561.method_43470("Add a note (optional)"))
        noteField.method_1880(220)
        method_37063(noteField)

        val btnW = 110; val btnH = 26
        // Buttons are right-aligned: Submit starts at cardX() + 252 (380 - 110 - 18) and Cancel at
        // cardX() + 132, leaving a 10 px gap. Both tops are at cardY() + 210 (250 - 26 - 14).
        val cancelX = cardX() + cardW - btnW * 2 - 28
        val cancelY = cardY() + cardH - btnH - 14
        method_37063(SoftButton(cancelX, cancelY, btnW, btnH, class_2561.method_43470("Cancel"), SoftButton.Style.GHOST) { method_25419() })
        val submitX = cardX() + cardW - btnW - 18
        val submitY = cardY() + cardH - btnH - 14
        method_37063(SoftButton(submitX, submitY, btnW, btnH, class_2561.method_43470("Submit"), SoftButton.Style.PRIMARY) { submit() })
    }

    override fun method_25421(): Boolean = false

    override fun method_25420(ctx: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        ctx.method_25294(0, 0, field_22789, field_22790, 0xA0101010.toInt())
    }

    override fun method_25394(ctx: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        method_25420(ctx, mouseX, mouseY, delta)
        UiTheme.card(ctx, cardX(), cardY(), cardW, cardH)
        ctx.method_51439(field_22793, class_2561.method_43470("Report painting"), cardX() + 18, cardY() + 16, UiTheme.TEXT_DARK, false)
        // A blank name, such as the empty string openForCrosshair passes when AuthorCache has no
        // entry, is shown as "unknown".
        val painterName = if (targetName.isBlank()) "unknown" else targetName
        val faceName = face.name.lowercase()
        ctx.method_51439(field_22793, class_2561.method_43470(
            "Painter: $painterName  ·  $targetX,$targetY,$targetZ  $faceName"),
            cardX() + 18, cardY() + 32, UiTheme.TEXT_MUTED, false)

        // reason radios
        val baseY = cardY() + 56
        // Order must match the list in method_25402: row i is drawn at baseY + i * 22 and the
        // click handler maps row i back to a code, so reordering only one list would select a
        // reason other than the one shown.
        val labels = listOf(
            ReportReason.OFFENSIVE to "Offensive content",
            ReportReason.SPAM to "Spam",
            ReportReason.GRIEFING to "Griefing",
            ReportReason.OTHER to "Other"
        )
        labels.forEachIndexed { i, (code, lab) ->
            val rx = cardX() + 18
            val ry = baseY + i * 22
            val checked = code == selectedReason
            // A 14 px box, filled with ACCENT_BLUE and given a 6 px inner square when its code is
            // the selected one.
            ctx.method_25294(rx, ry, rx + 14, ry + 14, if (checked) UiTheme.ACCENT_BLUE else UiTheme.BORDER_SOFT)
            if (checked) ctx.method_25294(rx + 4, ry + 4, rx + 10, ry + 10, UiTheme.TEXT_ON_ACCENT)
            ctx.method_51439(field_22793, class_2561.method_43470(lab), rx + 22, ry + 3, UiTheme.TEXT_DARK, false)
        }
        ctx.method_51439(field_22793, class_2561.method_43470("Note (optional)"), cardX() + 18, cardY() + cardH - 96, UiTheme.TEXT_DARK, false)
        // Called last so the registered widgets draw on top of the card.
        super.method_25394(ctx, mouseX, mouseY, delta)
    }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (button == 0) {
            val baseY = cardY() + 56
            val labels = listOf(ReportReason.OFFENSIVE, ReportReason.SPAM, ReportReason.GRIEFING, ReportReason.OTHER)
            labels.forEachIndexed { i, code ->
                val rx = cardX() + 18
                val ry = baseY + i * 22
                // The hit area is 200 wide and 16 tall, larger than the 14 px box, so clicking the
                // label also selects the row; rows are 22 apart, so hit areas never overlap.
                if (mouseX >= rx && mouseX < rx + 200 && mouseY >= ry && mouseY < ry + 16) {
                    selectedReason = code; return true
                }
            }
        }
        // Other mouse buttons and misses fall through to super, so the note field and the buttons
        // still receive their clicks.
        return super.method_25402(mouseX, mouseY, button)
    }

    private fun submit() {
        // Reporter, id and timestamp are left as placeholders.
        val req = ReportRecord(
            0L,
            UUID(0, 0),
            "",
            null,
            targetName,
            targetX, targetY, targetZ, face,
            selectedReason,
            noteField.method_1882(),
            0L,
            ReportStatus.OPEN
        )
        // Sends the record and closes at once without waiting for any reply.
        ClientNet.sendReport(req)
        method_25419()
    }

    companion object {
        /**
         * Open the report modal for the currently-targeted painted face. Shows a status
         * message instead if the player isn't aiming at a painted face.
         */
        fun openForCrosshair() {
            val mc = class_310.method_1551()
            val hit = mc.field_1765
            // No hit, or any hit other than a block hit, only shows the message; if field_1724 is
            // null nothing is shown at all.
            if (hit == null || hit.method_17783() != class_239.class_240.field_1332) {
                mc.field_1724?.method_7353(
                    class_2561.method_43470("[PaintBlocks] Aim at a painted face to report it."), true)
                return
            }
            val bhr = hit as class_3965
            val face = when (bhr.method_17780()) {
                class_2350.field_11033 -> Face.DOWN
                class_2350.field_11036 -> Face.UP
                class_2350.field_11043 -> Face.NORTH
                class_2350.field_11035 -> Face.SOUTH
                class_2350.field_11039 -> Face.WEST
                class_2350.field_11034 -> Face.EAST
                // A null side returns without any message.
                null -> return
            }
            val pos = bhr.method_17777()
            val canvas = ClientPaintStore.getFace(pos, face)
            // Only a present, non-empty canvas opens the screen; every other case falls through to
            // the "isn't painted" message.
            if (canvas != null && !canvas.isEmpty()) {
                val author = AuthorCache.query(pos.method_10263(), pos.method_10264(), pos.method_10260(), face)
                // When no author is cached the name is empty, which the screen shows as "unknown".
                val authorName = author?.authorName ?: ""
                mc.method_1507(ReportScreen(pos.method_10263(), pos.method_10264(), pos.method_10260(), face, authorName))
                return
            }
            mc.field_1724?.method_7353(
                class_2561.method_43470("[PaintBlocks] That face isn't painted."), true)
        }
    }
}
