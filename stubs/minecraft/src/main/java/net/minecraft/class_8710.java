// Stand-in for Minecraft's net.minecraft.network.packet.CustomPayload (class_8710): a payload on a
// channel of its own.
package net.minecraft;

public interface class_8710 {
    /** getId() */
    class_9154<? extends class_8710> method_56479();

    /** CustomPayload.Id: the channel. */
    record class_9154<T extends class_8710>(class_2960 id) {
    }
}
