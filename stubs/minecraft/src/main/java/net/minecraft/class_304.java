// Stand-in for Minecraft's net.minecraft.client.option.KeyBinding (class_304): a named key that is
// held or not and counts its presses until they are consumed.
package net.minecraft;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class class_304 {
    private static final List<class_304> ALL = new CopyOnWriteArrayList<>();
    private final String translationKey;
    public final int code;
    public final String category;
    private volatile boolean pressed;
    private int timesPressed;

    public class_304(String translationKey, class_3675.class_307 type, int code, String category) {
        this.translationKey = translationKey;
        this.code = code;
        this.category = category;
        ALL.add(this);
    }

    /** getTranslationKey() */
    public String method_1431() { return translationKey; }

    /** isPressed() */
    public boolean method_1434() { return pressed; }

    /** wasPressed(): consumes one press. */
    public synchronized boolean method_1436() {
        if (timesPressed == 0) return false;
        timesPressed--;
        return true;
    }

    /** setPressed() */
    public void method_23481(boolean pressed) { this.pressed = pressed; }

    /** Host side: the key with this GLFW code went down or up. */
    public static void onKey(int code, boolean down) {
        // All bindings with this code are pressed here; the game maps each key to one binding
        // only.
        for (class_304 k : ALL) {
            if (k.code != code) continue;
            k.pressed = down;
            if (down) synchronized (k) { k.timesPressed++; }
        }
    }

    /** Host side: a screen opened, so no key counts as held. */
    public static void releaseAll() {
        for (class_304 k : ALL) k.pressed = false;
    }
}
