// Stand-in for Minecraft's net.minecraft.client.gui.screen.Screen (class_437): its size, children and
// input dispatch. render draws the added children only; each screen draws its own background first.
package net.minecraft;

import org.lwjgl.glfw.GLFW;

import java.util.ArrayList;
import java.util.List;

public abstract class class_437 implements class_364, class_4068 {
    private final class_2561 title;
    /** client */
    public class_310 field_22787;
    /** width */
    public int field_22789;
    /** height */
    public int field_22790;
    /** textRenderer */
    public class_327 field_22793;
    private final List<class_364> children = new ArrayList<>();
    private final List<class_4068> drawables = new ArrayList<>();
    private class_364 focused;

    protected class_437(class_2561 title) { this.title = title; }

    public class_2561 title() { return title; }

    /** What setScreen does to a screen: client, size and text renderer, no children, then init(). */
    public void initScreen(class_310 client, int width, int height) {
        field_22787 = client;
        field_22789 = width;
        field_22790 = height;
        field_22793 = client.field_1772;
        children.clear();
        drawables.clear();
        setFocused(null);
        method_25426();
    }

    /** init() */
    protected void method_25426() {}

    /** tick() */
    public void method_25393() {}

    /** close() */
    public void method_25419() { field_22787.method_1507(null); }

    /** shouldPause() */
    public boolean method_25421() { return true; }

    /** shouldCloseOnEsc() */
    public boolean method_25422() { return true; }

    /** hasControlDown() */
    public static boolean method_25441() { return class_310.ctrlDown; }

    /** hasShiftDown() */
    public static boolean method_25442() { return class_310.shiftDown; }

    /** hasAltDown() */
    public static boolean method_25443() { return class_310.altDown; }

    /** addDrawableChild(child) */
    protected <T extends class_364 & class_4068> T method_37063(T child) {
        children.add(child);
        drawables.add(child);
        return child;
    }

    /** The children added since the last init, in order. */
    public List<class_364> children() { return List.copyOf(children); }

    /** render(): the added children. */
    @Override public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        for (class_4068 d : List.copyOf(drawables)) d.method_25394(context, mouseX, mouseY, delta);
    }

    /** renderBackground(): darkens what lies behind the screen. */
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        // A flat translucent fill in this stub, where the game draws a gradient or blur behind the
        // screen.
        context.method_25294(0, 0, field_22789, field_22790, 0xA0101010);
    }

    private void setFocused(class_364 element) {
        if (focused instanceof class_339 w) w.focused = false;
        focused = element;
        if (element instanceof class_339 w) w.focused = true;
    }

    /**
     * No dragging state is set on a click as in the game, so method_25403 below forwards drags of
     * any button to the focused child, while the game forwards only left-button drags.
     */
    @Override public boolean method_25402(double mouseX, double mouseY, int button) {
        for (class_364 child : List.copyOf(children)) {
            if (child.method_25402(mouseX, mouseY, button)) {
                setFocused(child);
                return true;
            }
        }
        return false;
    }

    @Override public boolean method_25406(double mouseX, double mouseY, int button) {
        return focused != null && focused.method_25406(mouseX, mouseY, button);
    }

    @Override public boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        return focused != null && focused.method_25403(mouseX, mouseY, button, deltaX, deltaY);
    }

    @Override public boolean method_25401(double mouseX, double mouseY, double horizontal, double vertical) {
        for (class_364 child : List.copyOf(children)) {
            if (child instanceof class_339 w && w.contains(mouseX, mouseY) && child.method_25401(mouseX, mouseY, horizontal, vertical)) return true;
        }
        return false;
    }

    /**
     * Only Escape is handled here; the game's Screen also moves focus with Tab and the arrow keys.
     */
    @Override public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (keyCode == GLFW.GLFW_KEY_ESCAPE && method_25422()) {
            method_25419();
            return true;
        }
        return focused != null && focused.method_25404(keyCode, scanCode, modifiers);
    }

    @Override public boolean method_25400(char chr, int modifiers) {
        return focused != null && focused.method_25400(chr, modifiers);
    }
}
