// Stand-in for Minecraft's net.minecraft.client.option.SimpleOption (class_7172): a named value.
package net.minecraft;

import java.util.Objects;

/**
 * Values are set without the game's validation or change callback.
 */
public final class class_7172<T> {
    private final String key;
    private volatile T value;

    public class_7172(String key, T defaultValue) {
        this.key = key;
        this.value = Objects.requireNonNull(defaultValue);
    }

    /** getValue() */
    public T method_41753() { return value; }

    /** setValue() */
    public void method_41748(T value) { this.value = Objects.requireNonNull(value, key); }
}
