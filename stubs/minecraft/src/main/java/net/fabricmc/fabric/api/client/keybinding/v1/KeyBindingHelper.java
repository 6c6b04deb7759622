// Stand-in for Fabric API's net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper: adds a
// mod's key binding to the game's; a translation key is taken once.
package net.fabricmc.fabric.api.client.keybinding.v1;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import net.minecraft.class_304;

public final class KeyBindingHelper {
    private static final List<class_304> registered = new CopyOnWriteArrayList<>();

    private KeyBindingHelper() {}

    public static synchronized class_304 registerKeyBinding(class_304 keyBinding) {
        for (class_304 k : registered) {
            if (k.method_1431().equals(keyBinding.method_1431())) {
                throw new IllegalArgumentException("Attempted to register two key bindings with equal ID: " + k.method_1431() + "!");
            }
        }
        registered.add(keyBinding);
        return keyBinding;
    }

    /** Host side: the key bindings mods registered. */
    public static List<class_304> registered() { return List.copyOf(registered); }
}
