// Stand-in for Minecraft's net.minecraft.client.gui.Drawable (class_4068).
package net.minecraft;

public interface class_4068 {
    /** render(context, mouseX, mouseY, delta) */
    void method_25394(class_332 context, int mouseX, int mouseY, float delta);
}
