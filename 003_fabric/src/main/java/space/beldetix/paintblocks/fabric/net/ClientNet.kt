/*
 * Declares the client's custom play payloads and wires them to local stores. There are twelve
 * payload records, six server-to-client and six client-to-server, and each pairs an id with a
 * codec carrying one int, one byte, or an opaque byte array. register() puts every type in
 * PayloadTypeRegistry, attaches a receiver to each inbound type and hooks the join event; until it
 * runs, none of these payloads are known. Inbound receivers decode the bytes with Codec or
 * ModCodec, then update ClientPaintStore, PaintTextureCache, AuthorCache or AdminInbox, or write
 * to the log or chat. The send functions encode domain objects the other way.
 */
package space.beldetix.paintblocks.fabric.net

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139
import space.beldetix.paintblocks.common.AdminCommand
import space.beldetix.paintblocks.common.AuthorQuery
import space.beldetix.paintblocks.common.Codec
import space.beldetix.paintblocks.common.ModCodec
import space.beldetix.paintblocks.common.Protocol
import space.beldetix.paintblocks.common.ReportRecord
import space.beldetix.paintblocks.common.Stroke
import space.beldetix.paintblocks.fabric.PaintBlocksClient
import space.beldetix.paintblocks.fabric.render.PaintTextureCache
import space.beldetix.paintblocks.fabric.store.AdminInbox
import space.beldetix.paintblocks.fabric.store.AuthorCache
import space.beldetix.paintblocks.fabric.store.ClientPaintStore

/**
 * Holds no mutable state of its own, so all per-server data lives in the stores the receivers
 * write to.
 */
object ClientNet {

    /**
     * Drains the buffer: it sizes the array to readableBytes() and fills it, so a buffer with 12
     * readable bytes yields a 12-byte array and is left with 0. Every byte-array codec here reads
     * this way, so each payload must be the whole message with nothing after it.
     */
    private fun class_2540.readRemaining(): ByteArray = ByteArray(readableBytes()).also { readBytes(it) }

    /**
     * Carries only the server's version int, which the buffer's method_10804 writes and
     * method_10816 reads. C2SHello uses the same layout under the id "hello_client".
     */
    data class S2CHello(val version: Int) : class_8710 {
        companion object {
            val ID: class_8710.class_9154<S2CHello> = class_8710.class_9154(class_2960.method_60655("paintblocks", "hello"))
            val CODEC = class_9139.method_56438<class_2540, S2CHello>(
                { v, b -> b.method_10804(v.version) },
                { b -> S2CHello(b.method_10816()) }
            )
        }

        override fun method_56479() = ID
    }

    /**
     * Like every ByteArray payload here, the generated equals and hashCode compare the array by
     * reference, so two payloads with identical bytes are not equal.
     */
    data class S2CStroke(val bytes: ByteArray) : class_8710 {
        companion object {
            val ID: class_8710.class_9154<S2CStroke> = class_8710.class_9154(class_2960.method_60655("paintblocks", "stroke_out"))
            /**
             * The payload carries exactly the bytes, as a server plugin message does: the reader
             * takes all that remain.
             */
            val CODEC = class_9139.method_56438<class_2540, S2CStroke>(
                { v, b -> b.writeBytes(v.bytes) },
                { b -> S2CStroke(b.readRemaining()) }
            )
        }

        override fun method_56479() = ID
    }

    /**
     * The bytes are handed whole to Codec.decodeChunk, which yields the chunk coordinates and the
     * canvas.
     */
    data class S2CChunk(val bytes: ByteArray) : class_8710 {
        companion object {
            val ID: class_8710.class_9154<S2CChunk> = class_8710.class_9154(class_2960.method_60655("paintblocks", "chunk"))
            val CODEC = class_9139.method_56438<class_2540, S2CChunk>(
                { v, b -> b.writeBytes(v.bytes) },
                { b -> S2CChunk(b.readRemaining()) }
            )
        }

        override fun method_56479() = ID
    }

    data class S2CAuthorInfo(val bytes: ByteArray) : class_8710 {
        companion object {
            val ID: class_8710.class_9154<S2CAuthorInfo> = class_8710.class_9154(class_2960.method_60655("paintblocks", "author_i"))
            val CODEC = class_9139.method_56438<class_2540, S2CAuthorInfo>(
                { v, b -> b.writeBytes(v.bytes) },
                { b -> S2CAuthorInfo(b.readRemaining()) }
            )
        }
        override fun method_56479() = ID
    }

    data class S2CAdminData(val bytes: ByteArray) : class_8710 {
        companion object {
            val ID: class_8710.class_9154<S2CAdminData> = class_8710.class_9154(class_2960.method_60655("paintblocks", "admin_d"))
            val CODEC = class_9139.method_56438<class_2540, S2CAdminData>(
                { v, b -> b.writeBytes(v.bytes) },
                { b -> S2CAdminData(b.readRemaining()) }
            )
        }
        override fun method_56479() = ID
    }

    data class S2CNotify(val bytes: ByteArray) : class_8710 {
        companion object {
            val ID: class_8710.class_9154<S2CNotify> = class_8710.class_9154(class_2960.method_60655("paintblocks", "notify"))
            val CODEC = class_9139.method_56438<class_2540, S2CNotify>(
                { v, b -> b.writeBytes(v.bytes) },
                { b -> S2CNotify(b.readRemaining()) }
            )
        }
        override fun method_56479() = ID
    }

    /**
     * Outgoing counterpart of S2CStroke with the id "stroke_in", filled by sendStroke from
     * Codec.encodeStroke.
     */
    data class C2SStroke(val bytes: ByteArray) : class_8710 {
        companion object {
            val ID: class_8710.class_9154<C2SStroke> = class_8710.class_9154(class_2960.method_60655("paintblocks", "stroke_in"))
            val CODEC = class_9139.method_56438<class_2540, C2SStroke>(
                { v, b -> b.writeBytes(v.bytes) },
                { b -> C2SStroke(b.readRemaining()) }
            )
        }
        override fun method_56479() = ID
    }

    /**
     * Sent once per join with Protocol.VERSION, from the handler near the end of register().
     */
    data class C2SHello(val version: Int) : class_8710 {
        companion object {
            val ID: class_8710.class_9154<C2SHello> = class_8710.class_9154(class_2960.method_60655("paintblocks", "hello_client"))
            val CODEC = class_9139.method_56438<class_2540, C2SHello>(
                { v, b -> b.method_10804(v.version) },
                { b -> C2SHello(b.method_10816()) }
            )
        }
        override fun method_56479() = ID
    }

    data class C2SAuthorQuery(val bytes: ByteArray) : class_8710 {
        companion object {
            val ID: class_8710.class_9154<C2SAuthorQuery> = class_8710.class_9154(class_2960.method_60655("paintblocks", "author_q"))
            val CODEC = class_9139.method_56438<class_2540, C2SAuthorQuery>({ v, b -> b.writeBytes(v.bytes) }, { b -> C2SAuthorQuery(b.readRemaining()) })
        }
        override fun method_56479() = ID
    }

    data class C2SReport(val bytes: ByteArray) : class_8710 {
        companion object {
            val ID: class_8710.class_9154<C2SReport> = class_8710.class_9154(class_2960.method_60655("paintblocks", "report"))
            val CODEC = class_9139.method_56438<class_2540, C2SReport>({ v, b -> b.writeBytes(v.bytes) }, { b -> C2SReport(b.readRemaining()) })
        }
        override fun method_56479() = ID
    }

    // The request carries no data; the byte is only a placeholder.
    data class C2SAdminList(val unused: Byte = 0) : class_8710 {
        companion object {
            val ID: class_8710.class_9154<C2SAdminList> = class_8710.class_9154(class_2960.method_60655("paintblocks", "admin_l"))
            val CODEC = class_9139.method_56438<class_2540, C2SAdminList>(
                { v, b -> b.method_52997(v.unused.toInt()) },
                { b -> C2SAdminList(b.readByte()) }
            )
        }
        override fun method_56479() = ID
    }

    data class C2SAdminAct(val bytes: ByteArray) : class_8710 {
        companion object {
            val ID: class_8710.class_9154<C2SAdminAct> = class_8710.class_9154(class_2960.method_60655("paintblocks", "admin_a"))
            val CODEC = class_9139.method_56438<class_2540, C2SAdminAct>({ v, b -> b.writeBytes(v.bytes) }, { b -> C2SAdminAct(b.readRemaining()) })
        }
        override fun method_56479() = ID
    }

    /**
     * All six outbound and six inbound types are registered before any receiver is attached or any
     * send can happen. Each inbound type gets exactly one global receiver below.
     */
    fun register() {
        PayloadTypeRegistry.playS2C().register(S2CStroke.ID, S2CStroke.CODEC)
        PayloadTypeRegistry.playS2C().register(S2CChunk.ID, S2CChunk.CODEC)
        PayloadTypeRegistry.playS2C().register(S2CHello.ID, S2CHello.CODEC)
        PayloadTypeRegistry.playC2S().register(C2SStroke.ID, C2SStroke.CODEC)
        PayloadTypeRegistry.playC2S().register(C2SHello.ID, C2SHello.CODEC)
        PayloadTypeRegistry.playS2C().register(S2CAuthorInfo.ID, S2CAuthorInfo.CODEC)
        PayloadTypeRegistry.playS2C().register(S2CAdminData.ID, S2CAdminData.CODEC)
        PayloadTypeRegistry.playS2C().register(S2CNotify.ID, S2CNotify.CODEC)
        PayloadTypeRegistry.playC2S().register(C2SAuthorQuery.ID, C2SAuthorQuery.CODEC)
        PayloadTypeRegistry.playC2S().register(C2SReport.ID, C2SReport.CODEC)
        PayloadTypeRegistry.playC2S().register(C2SAdminList.ID, C2SAdminList.CODEC)
        PayloadTypeRegistry.playC2S().register(C2SAdminAct.ID, C2SAdminAct.CODEC)

        // A decode or apply failure is logged as a warning and leaves ClientPaintStore unchanged
        // for that stroke.
        ClientPlayNetworking.registerGlobalReceiver(S2CStroke.ID) { payload, _ ->
            runCatching { ClientPaintStore.applyStrokeLocal(Codec.decodeStroke(payload.bytes)) }
                .onFailure { PaintBlocksClient.log.warn("Bad stroke payload", it) }
        }
        ClientPlayNetworking.registerGlobalReceiver(S2CChunk.ID) { payload, _ ->
            runCatching {
                // Both store calls come after the decode, so a malformed chunk touches neither
                // ClientPaintStore nor PaintTextureCache. If put throws, the invalidation is
                // skipped too.
                val (cx, cz, canvas) = Codec.decodeChunk(payload.bytes)
                ClientPaintStore.put(cx, cz, canvas)
                // Only the texture entries for this chunk's cx and cz are invalidated; other
                // chunks keep their cached textures.
                PaintTextureCache.invalidateChunk(cx, cz)
            }.onFailure { PaintBlocksClient.log.warn("Bad chunk payload", it) }
        }
        // The server's version is only logged here and is not compared with Protocol.VERSION.
        ClientPlayNetworking.registerGlobalReceiver(S2CHello.ID) { payload, _ ->
            PaintBlocksClient.log.info("Server speaks PaintBlocks v{}", payload.version)
        }
        // Whatever ModCodec.decodeFaceAuthor returns goes straight into AuthorCache.put; on
        // failure the cache is left as it was.
        ClientPlayNetworking.registerGlobalReceiver(S2CAuthorInfo.ID) { payload, _ ->
            runCatching { AuthorCache.put(ModCodec.decodeFaceAuthor(payload.bytes)) }
                .onFailure { PaintBlocksClient.log.warn("Bad author payload", it) }
        }
        // The decoded list is passed to AdminInbox.update; on failure the inbox is left as it was
        // and a warning is logged.
        ClientPlayNetworking.registerGlobalReceiver(S2CAdminData.ID) { payload, _ ->
            runCatching { AdminInbox.update(ModCodec.decodeAdminList(payload.bytes)) }
                .onFailure { PaintBlocksClient.log.warn("Bad admin payload", it) }
        }
        // Unlike the other receivers, this one has no onFailure, so a notify that fails to decode
        // is dropped without a log line.
        ClientPlayNetworking.registerGlobalReceiver(S2CNotify.ID) { payload, ctx ->
            runCatching {
                val msg = ModCodec.decodeNotify(payload.bytes)
                // The chat call is queued with the client's execute. If field_1724 is null when
                // the task runs, nothing is shown.
                ctx.client().execute {
                    ctx.client().field_1724?.method_7353(class_2561.method_43470("[PaintBlocks] " + msg), false)
                }
            }
        }

        // Announce the protocol version and reset per-server caches on join.
        ClientPlayConnectionEvents.JOIN.register { _, _, _ ->
            ClientPlayNetworking.send(C2SHello(Protocol.VERSION))
            // Only the author and admin caches are cleared on join; ClientPaintStore and
            // PaintTextureCache are not reset in this handler.
            AuthorCache.clear()
            AdminInbox.clear()
        }
    }

    /**
     * This sender is not wrapped in runCatching, so an exception from encoding or sending reaches
     * the caller. The other senders discard such failures.
     */
    fun sendStroke(stroke: Stroke) {
        ClientPlayNetworking.send(C2SStroke(Codec.encodeStroke(stroke)))
    }

    /**
     * Any encoding or send exception is caught and dropped, so the caller gets no signal that the
     * query was not sent.
     */
    fun sendAuthorQuery(q: AuthorQuery) {
        runCatching { ClientPlayNetworking.send(C2SAuthorQuery(ModCodec.encodeAuthorQuery(q))) }
    }

    fun sendReport(r: ReportRecord) {
        runCatching { ClientPlayNetworking.send(C2SReport(ModCodec.encodeReport(r))) }
    }

    /**
     * Sends the default record, so the single byte is always 0.
     */
    fun requestAdminList() {
        runCatching { ClientPlayNetworking.send(C2SAdminList()) }
    }

    /**
     * Encodes through ModCodec.encodeAdminCommand. As with the query and report senders, a failure
     * is swallowed, so the caller cannot tell whether the command left the client.
     */
    fun sendAdminAction(cmd: AdminCommand) {
        runCatching { ClientPlayNetworking.send(C2SAdminAct(ModCodec.encodeAdminCommand(cmd))) }
    }
}
