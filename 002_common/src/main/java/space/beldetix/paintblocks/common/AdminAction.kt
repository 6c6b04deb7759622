package space.beldetix.paintblocks.common

/** Admin action ids, sent as a single byte. */
object AdminAction {
    /**
     * Values are wire ids; renumbering breaks peers that decode the byte.
     */
    const val RESOLVE: Byte = 0
    const val DISMISS: Byte = 1
    const val CLEAR_FACE: Byte = 2
    const val TELEPORT: Byte = 3
}
