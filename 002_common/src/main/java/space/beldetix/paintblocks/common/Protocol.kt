/*
 * Shared constants for the mod's plugin message channels, all under the paintblocks namespace,
 * plus protocol limits.
 */
package space.beldetix.paintblocks.common

object Protocol {
    const val NAMESPACE = "paintblocks"

    const val CHANNEL_CHUNK = "paintblocks:chunk"
    const val CHANNEL_STROKE_OUT = "paintblocks:stroke_out"
    const val CHANNEL_STROKE_IN = "paintblocks:stroke_in"
    const val CHANNEL_HELLO = "paintblocks:hello"

    /**
     * ModCodec writes this as the first byte of each message and rejects any other value.
     */
    const val VERSION = 1

    const val FACE_RESOLUTION = 16

    const val MAX_PAYLOAD_BYTES = 30000

    const val CHANNEL_AUTHOR_QUERY = "paintblocks:author_q"
    const val CHANNEL_AUTHOR_INFO  = "paintblocks:author_i"
    const val CHANNEL_REPORT       = "paintblocks:report"
    const val CHANNEL_ADMIN_LIST   = "paintblocks:admin_l"
    const val CHANNEL_ADMIN_DATA   = "paintblocks:admin_d"
    const val CHANNEL_ADMIN_ACT    = "paintblocks:admin_a"
    const val CHANNEL_NOTIFY       = "paintblocks:notify"

    /**
     * This is the largest number of reports one admin list message carries, and both the encoder
     * and the decoder enforce it.
     */
    const val ADMIN_PAGE_SIZE = 32
}
