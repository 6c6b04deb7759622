// Stand-in for Minecraft's net.minecraft.client.gui.widget.Widget (class_8021): a positioned widget.
package net.minecraft;

public interface class_8021 {
    /** getX() */
    int method_46426();

    /** getY() */
    int method_46427();
}
