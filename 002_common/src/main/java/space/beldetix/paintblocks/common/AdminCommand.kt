/*
 * Pairs one AdminAction byte with the id of the report it targets.
 */
package space.beldetix.paintblocks.common

data class AdminCommand(val action: Byte, val reportId: Long)
