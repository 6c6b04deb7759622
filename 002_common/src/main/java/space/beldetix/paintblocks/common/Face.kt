package space.beldetix.paintblocks.common

/** The ids are written as bytes by [Codec]. */
enum class Face(val id: Byte) {
    /**
     * Ids must stay unique since BY_ID maps byte back to Face.
     */
    DOWN(0), UP(1), NORTH(2), SOUTH(3), WEST(4), EAST(5);

    companion object {
        private val BY_ID = entries.associateBy { it.id }
        fun of(id: Byte): Face = BY_ID[id] ?: error("Unknown face id $id")
    }
}
