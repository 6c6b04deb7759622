package space.beldetix.paintblocks.common

import java.util.UUID

/** Author of one painted face. */
data class FaceAuthor(
    val worldX: Int, val worldY: Int, val worldZ: Int,
    val face: Face,
    val author: UUID?,
    val authorName: String,
    val timestampMs: Long,
)
