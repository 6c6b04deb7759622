// Stand-in for Minecraft's net.minecraft.registry.Registry (class_2378): entries by id; an id is
// registered once.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public class class_2378<T> {
    private final String name;
    private final Map<class_2960, T> entries = new LinkedHashMap<>();

    class_2378(String name) { this.name = name; }

    /** register(registry, id, entry) */
    public static <V, T extends V> T method_10230(class_2378<V> registry, class_2960 id, T entry) {
        synchronized (registry) {
            if (registry.entries.containsKey(id)) throw new IllegalStateException("Duplicate registration of " + id + " in " + registry.name);
            if (registry.entries.containsValue(entry)) throw new IllegalStateException("Entry " + entry + " is already registered in " + registry.name);
            registry.entries.put(id, entry);
        }
        return entry;
    }

    /** Host side: the entry under an id, or null. */
    public synchronized T get(class_2960 id) { return entries.get(id); }
}
