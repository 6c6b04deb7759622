/*
 * Byte codes for report reasons; label names each one and maps any unknown code to Other.
 */
package space.beldetix.paintblocks.common

object ReportReason {
    const val OFFENSIVE: Byte = 0
    const val SPAM: Byte = 1
    const val GRIEFING: Byte = 2
    const val OTHER: Byte = 3

    fun label(code: Byte) = when (code) {
        OFFENSIVE -> "Offensive content"
        SPAM -> "Spam"
        GRIEFING -> "Griefing"
        else -> "Other"
    }
}
