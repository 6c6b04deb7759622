package space.beldetix.paintblocks.common

/** Identifies one block face whose author is requested. */
data class AuthorQuery(val worldX: Int, val worldY: Int, val worldZ: Int, val face: Face)
