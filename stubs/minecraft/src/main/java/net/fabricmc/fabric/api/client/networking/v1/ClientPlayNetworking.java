// Stand-in for Fabric API's net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking: sends
// payloads as bytes on their channel and hands payloads arriving on a channel to its receiver.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_634;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public final class ClientPlayNetworking {
    private static final Map<class_2960, PlayPayloadHandler<?>> receivers = new ConcurrentHashMap<>();

    private ClientPlayNetworking() {}

    /** False when the channel already has a receiver; the channel's S2C codec must be registered first. */
    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> type, PlayPayloadHandler<T> handler) {
        if (PayloadTypeRegistry.playS2C().codec(type.id()) == null) {
            throw new IllegalArgumentException("Cannot register handler as no payload type has been registered with name \"" + type.id() + "\" for S2C");
        }
        return receivers.putIfAbsent(type.id(), handler) == null;
    }

    /** Encodes the payload with its C2S codec and hands the bytes to the connection. */
    public static void send(class_8710 payload) {
        class_310 client = class_310.method_1551();
        class_634 handler = client == null ? null : client.method_1562();
        if (handler == null) throw new IllegalStateException("Cannot send packets when not in game!");
        class_2960 id = payload.method_56479().id();
        class_9139<class_2540, class_8710> codec = PayloadTypeRegistry.playC2S().codec(id);
        if (codec == null) throw new IllegalArgumentException("Payload type " + id + " is not registered for C2S");
        class_2540 buf = new class_2540();
        codec.encode(buf, payload);
        handler.method_48296().send(id.toString(), buf.toByteArray());
    }

    /**
     * Host side: bytes arriving on a channel are decoded with its S2C codec (all of them, as the game
     * requires) and the receiver runs on the client thread at the next tick. False when the channel has
     * no receiver.
     */
    @SuppressWarnings("unchecked")
    public static boolean deliver(class_2960 id, byte[] bytes) {
        PlayPayloadHandler<class_8710> handler = (PlayPayloadHandler<class_8710>) receivers.get(id);
        if (handler == null) return false;
        class_2540 buf = new class_2540(bytes);
        class_8710 payload = PayloadTypeRegistry.playS2C().codec(id).decode(buf);
        if (buf.readableBytes() > 0) throw new IllegalStateException("Payload " + id + " was larger than expected, " + buf.readableBytes() + " bytes extra");
        class_310 client = class_310.method_1551();
        client.method_18858(() -> handler.receive(payload, () -> client));
        return true;
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    @FunctionalInterface
    public interface Context {
        class_310 client();
    }
}
