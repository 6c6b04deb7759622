// Stand-in for Minecraft's net.minecraft.network.ClientConnection (class_2535): the remote address and
// where the custom payloads the client sends go.
package net.minecraft;

import java.net.SocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;

public class class_2535 {
    private final SocketAddress address;
    private final boolean local;
    /** Host side: receives (channel, bytes) of each payload sent; while unset they are kept in sent. */
    public volatile BiConsumer<String, byte[]> toServer;
    public final List<Map.Entry<String, byte[]>> sent = new CopyOnWriteArrayList<>();

    public class_2535(SocketAddress address, boolean local) {
        this.address = address;
        this.local = local;
    }

    /** getAddress() */
    public SocketAddress method_10755() { return address; }

    /** isLocal() */
    public boolean method_10756() { return local; }

    /** Host side: one payload's bytes leave on a channel. */
    public void send(String channel, byte[] bytes) {
        BiConsumer<String, byte[]> sink = toServer;
        if (sink != null) sink.accept(channel, bytes); else sent.add(Map.entry(channel, bytes));
    }
}
