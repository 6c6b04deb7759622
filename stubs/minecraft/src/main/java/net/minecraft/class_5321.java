// Stand-in for Minecraft's net.minecraft.registry.RegistryKey (class_5321): the id of a registry entry.
package net.minecraft;

public final class class_5321<T> {
    private final class_2960 id;

    class_5321(class_2960 id) { this.id = id; }

    /**
     * Equal by entry id alone; the game's key also holds the registry.
     */
    @Override public boolean equals(Object o) { return o instanceof class_5321<?> k && k.id.equals(id); }

    @Override public int hashCode() { return id.hashCode(); }

    @Override public String toString() { return "ResourceKey[" + id + "]"; }
}
