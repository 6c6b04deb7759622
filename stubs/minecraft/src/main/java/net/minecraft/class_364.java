// Stand-in for Minecraft's net.minecraft.client.gui.Element (class_364): input events, unhandled by default.
package net.minecraft;

public interface class_364 {
    /** charTyped(chr, modifiers) */
    default boolean method_25400(char chr, int modifiers) { return false; }

    /** mouseScrolled(x, y, horizontalAmount, verticalAmount) */
    default boolean method_25401(double mouseX, double mouseY, double horizontal, double vertical) { return false; }

    /** mouseClicked(x, y, button) */
    default boolean method_25402(double mouseX, double mouseY, int button) { return false; }

    /** mouseDragged(x, y, button, deltaX, deltaY) */
    default boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) { return false; }

    /** keyPressed(keyCode, scanCode, modifiers) */
    default boolean method_25404(int keyCode, int scanCode, int modifiers) { return false; }

    /** mouseReleased(x, y, button) */
    default boolean method_25406(double mouseX, double mouseY, int button) { return false; }
}
