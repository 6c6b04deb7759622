// Stand-in for Minecraft's net.minecraft.entity.Entity (class_1297): position and look direction.
package net.minecraft;

public abstract class class_1297 {
    private volatile double x, y, z;
    private volatile float yaw, pitch;
    private final double eyeHeight;

    protected class_1297(double eyeHeight) { this.eyeHeight = eyeHeight; }

    /** getX() */
    public double method_23317() { return x; }

    /** getEyeY() */
    public double method_23320() { return y + eyeHeight; }

    /** getZ() */
    public double method_23321() { return z; }

    /** getYaw(): degrees, 0 facing south (+Z), growing toward west. */
    public float method_36454() { return yaw; }

    /** getPitch(): degrees, positive looking down. */
    public float method_36455() { return pitch; }

    /** setYaw() */
    public void method_36456(float yaw) { this.yaw = yaw; }

    /** setPitch() */
    public void method_36457(float pitch) { this.pitch = pitch; }

    /** Host side: puts the feet at a point. */
    public void moveTo(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }
}
