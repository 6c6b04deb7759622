package space.beldetix.paintblocks.common

/**
 * Статусы модерационного репорта (byte-коды): [OPEN], [RESOLVED], [DISMISSED].
 */
object ReportStatus {
  /**
   * Codes are Bytes to match ReportRecord.status; keep each value distinct.
   */
  const val OPEN: Byte = 0
  const val RESOLVED: Byte = 1
  const val DISMISSED: Byte = 2
}
