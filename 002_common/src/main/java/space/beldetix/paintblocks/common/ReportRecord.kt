package space.beldetix.paintblocks.common

import java.util.UUID

/**
 * Один репорт от игрока.
 * [reporter]/[reporterName] — кто прислал; [target]/[targetName] — на кого пожаловались.
 * [world] — мир грани; хранится только на сервере, по сети не передаётся.
 */
data class ReportRecord(
    val id: Long,
    val reporter: UUID,
    val reporterName: String,
    val target: UUID?,
    val targetName: String,
    val worldX: Int,
    val worldY: Int,
    val worldZ: Int,
    val face: Face,
    val reason: Byte,
    val note: String,
    val timestampMs: Long,
    val status: Byte,
    val world: UUID? = null,
)
