// Stand-in for Minecraft's net.minecraft.client.gui.widget.ClickableWidget (class_339): a rectangle with a
// message that notes hover while drawn and takes left clicks inside it while active.
package net.minecraft;

public abstract class class_339 implements class_4068, class_364, class_8021 {
    private final int x;
    private final int y;
    /** width */
    public int field_22758;
    /** height */
    public int field_22759;
    /** active */
    public boolean field_22763 = true;
    private class_2561 message;
    private boolean hovered;
    /** Set by the screen when this widget has the keyboard focus. */
    boolean focused;

    public class_339(int x, int y, int width, int height, class_2561 message) {
        this.x = x;
        this.y = y;
        this.field_22758 = width;
        this.field_22759 = height;
        this.message = message;
    }

    @Override public int method_46426() { return x; }

    @Override public int method_46427() { return y; }

    @Override public final void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        hovered = contains(mouseX, mouseY);
        method_48579(context, mouseX, mouseY, delta);
    }

    /** renderWidget(context, mouseX, mouseY, delta) */
    protected abstract void method_48579(class_332 context, int mouseX, int mouseY, float delta);

    /** isHovered(): whether the mouse was over the widget when it was last drawn. */
    public boolean method_49606() { return hovered; }

    /** setMessage(text) */
    public void method_25355(class_2561 message) { this.message = message; }

    /** getMessage() */
    public class_2561 method_25369() { return message; }

    /** appendClickableNarrations(builder) */
    protected abstract void method_47399(class_6382 builder);

    /** appendDefaultNarrations(builder) */
    protected final void method_37021(class_6382 builder) { builder.lines.add(message.getString()); }

    @Override public boolean method_25402(double mouseX, double mouseY, int button) {
        // Unlike the game, no click sound plays, and there is no visible flag to check.
        if (!field_22763 || button != 0 || !contains(mouseX, mouseY)) return false;
        clicked(mouseX, mouseY);
        return true;
    }

    /** What a left click inside an active widget does. */
    protected void clicked(double mouseX, double mouseY) {}

    boolean contains(double mouseX, double mouseY) {
        return mouseX >= x && mouseY >= y && mouseX < x + field_22758 && mouseY < y + field_22759;
    }
}
