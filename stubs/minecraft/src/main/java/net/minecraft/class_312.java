// Stand-in for Minecraft's net.minecraft.client.Mouse (class_312): the cursor position in window pixels.
package net.minecraft;

public class class_312 {
    private volatile double x, y;

    /** getX() */
    public double method_1603() { return x; }

    /** getY() */
    public double method_1604() { return y; }

    /** Host side: the cursor moved. */
    public void moveTo(double x, double y) { this.x = x; this.y = y; }
}
