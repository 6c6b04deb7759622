// Stand-in for Minecraft's net.minecraft.client.network.ClientPlayNetworkHandler (class_634).
package net.minecraft;

/**
 * Holds only the connection, unlike the game's handler.
 */
public class class_634 {
    private final class_2535 connection;

    public class_634(class_2535 connection) { this.connection = connection; }

    /** getConnection() */
    public class_2535 method_48296() { return connection; }
}
