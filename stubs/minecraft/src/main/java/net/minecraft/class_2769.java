// Stand-in for Minecraft's net.minecraft.state.property.Property (class_2769): a named block-state
// property and its allowed values.
package net.minecraft;

import java.util.List;

public class class_2769<T extends Comparable<T>> {
    private final String name;
    final Class<T> type;
    final List<T> values;

    public class_2769(String name, Class<T> type, List<T> values) {
        this.name = name;
        this.type = type;
        this.values = List.copyOf(values);
    }

    @Override public String toString() { return name; }
}
