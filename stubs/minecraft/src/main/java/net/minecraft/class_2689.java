// Stand-in for Minecraft's net.minecraft.state.StateManager (class_2689): a block type's properties and
// its default state.
package net.minecraft;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public final class class_2689<O, S> {
    private final List<class_2769<?>> properties;
    private final S defaultState;

    private class_2689(List<class_2769<?>> properties, S defaultState) {
        this.properties = List.copyOf(properties);
        this.defaultState = defaultState;
    }

    /** getDefaultState(): every property at its first value. */
    public S method_11664() { return defaultState; }

    /** StateManager.Builder */
    public static final class class_2690<O, S> {
        private final O owner;
        private final List<class_2769<?>> properties = new ArrayList<>();

        public class_2690(O owner) { this.owner = owner; }

        /** add(Property...) */
        public class_2690<O, S> method_11667(class_2769<?>... add) {
            for (class_2769<?> p : add) {
                if (properties.contains(p)) throw new IllegalArgumentException(owner + " has property " + p + " twice");
                properties.add(p);
            }
            return this;
        }

        class_2689<O, S> build(Function<Map<class_2769<?>, Comparable<?>>, S> stateFactory) {
            Map<class_2769<?>, Comparable<?>> values = new LinkedHashMap<>();
            for (class_2769<?> p : properties) values.put(p, p.values.get(0));
            // Only the default state is made here, while the game's StateManager builds one state
            // for every combination of property values.
            return new class_2689<>(properties, stateFactory.apply(values));
        }
    }
}
