/*
 * Holds the latest report list as one volatile snapshot that update replaces whole, stamping the
 * time it arrived.
 */
package space.beldetix.paintblocks.fabric.store

import space.beldetix.paintblocks.common.ReportRecord

object AdminInbox {
    @Volatile
    private var listSnapshot: List<ReportRecord> = emptyList()
    @Volatile
    var lastUpdatedMs: Long = 0
        private set

    fun update(list: List<ReportRecord>) {
        listSnapshot = list
        lastUpdatedMs = System.currentTimeMillis()
    }

    fun list(): List<ReportRecord> = listSnapshot
    /**
     * A lastUpdatedMs of zero means no list has arrived since startup or the last clear.
     */
    fun clear() { listSnapshot = emptyList(); lastUpdatedMs = 0 }
}
