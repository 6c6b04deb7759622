// Stand-in for Minecraft's net.minecraft.block.BlockState (class_2680), with the members of State and
// AbstractBlockState the mod calls on it: a block type and a value for each of its properties.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public final class class_2680 {
    private final class_2248 block;
    private final Map<class_2769<?>, Comparable<?>> values;

    class_2680(class_2248 block, Map<class_2769<?>, Comparable<?>> values) {
        this.block = block;
        this.values = values;
    }

    /** Host side: the block type. */
    public class_2248 block() { return block; }

    /** get(Property) */
    public <T extends Comparable<T>> T method_11654(class_2769<T> property) {
        Comparable<?> value = values.get(property);
        if (value == null) throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + block);
        return property.type.cast(value);
    }

    /** with(Property, value) */
    public <T extends Comparable<T>, V extends T> class_2680 method_11657(class_2769<T> property, V value) {
        if (!values.containsKey(property)) throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + block);
        if (!property.values.contains(value)) throw new IllegalArgumentException("Cannot set property " + property + " to " + value + ", it is not an allowed value");
        Map<class_2769<?>, Comparable<?>> copy = new LinkedHashMap<>(values);
        copy.put(property, value);
        return new class_2680(block, copy);
    }

    /** rotate(BlockRotation) */
    public class_2680 method_26186(class_2470 rotation) { return block.method_9598(this, rotation); }

    /** isAir() */
    public boolean method_26215() { return block.settings.air; }

    /**
     * Each call to method_11657 here makes a new state, so states are compared by block and
     * values; the game keeps one shared state for each combination of values and does not override
     * equals.
     */
    @Override public boolean equals(Object o) { return o instanceof class_2680 s && s.block == block && s.values.equals(values); }

    @Override public int hashCode() { return System.identityHashCode(block) * 31 + values.hashCode(); }

    @Override public String toString() { return block.getClass().getSimpleName() + values; }
}
