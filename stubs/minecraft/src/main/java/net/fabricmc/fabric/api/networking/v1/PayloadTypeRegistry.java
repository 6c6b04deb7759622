// Stand-in for Fabric API's net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry: the codec of
// each payload channel, one registry per direction; a channel is registered once.
package net.fabricmc.fabric.api.networking.v1;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public final class PayloadTypeRegistry<B> {
    private static final PayloadTypeRegistry<class_2540> S2C = new PayloadTypeRegistry<>("S2C"), C2S = new PayloadTypeRegistry<>("C2S");
    private final String direction;
    private final Map<class_2960, class_9139<? super B, ? extends class_8710>> codecs = new ConcurrentHashMap<>();

    private PayloadTypeRegistry(String direction) { this.direction = direction; }

    /** Payloads the server sends in play. */
    public static PayloadTypeRegistry<class_2540> playS2C() { return S2C; }

    /** Payloads the client sends in play. */
    public static PayloadTypeRegistry<class_2540> playC2S() { return C2S; }

    public <T extends class_8710> void register(class_8710.class_9154<T> id, class_9139<? super B, T> codec) {
        if (codecs.putIfAbsent(id.id(), codec) != null) throw new IllegalArgumentException("Packet type " + id.id() + " is already registered for " + direction);
    }

    /** Host side: the codec of a channel, or null. */
    @SuppressWarnings("unchecked")
    public class_9139<B, class_8710> codec(class_2960 id) { return (class_9139<B, class_8710>) codecs.get(id); }

    /** Host side: the registered channels. */
    public Set<class_2960> ids() { return Set.copyOf(codecs.keySet()); }
}
