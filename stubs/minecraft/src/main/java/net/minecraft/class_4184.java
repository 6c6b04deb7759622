// Stand-in for Minecraft's net.minecraft.client.render.Camera (class_4184): the player's eye position,
// yaw and pitch, read when asked.
package net.minecraft;

public class class_4184 {
    private final class_310 client;

    public class_4184(class_310 client) { this.client = client; }

    /** getPos() */
    public class_243 method_19326() {
        class_746 p = client.field_1724;
        // No tick interpolation or third-person offset, unlike the game's camera.
        return p == null ? new class_243(0, 0, 0) : new class_243(p.method_23317(), p.method_23320(), p.method_23321());
    }

    /** getBlockPos() */
    public class_2338 method_19328() {
        class_243 pos = method_19326();
        return new class_2338((int) Math.floor(pos.field_1352), (int) Math.floor(pos.field_1351), (int) Math.floor(pos.field_1350));
    }

    /** getPitch() */
    public float method_19329() { return client.field_1724 == null ? 0f : client.field_1724.method_36455(); }

    /** getYaw() */
    public float method_19330() { return client.field_1724 == null ? 0f : client.field_1724.method_36454(); }
}
