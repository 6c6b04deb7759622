// Stand-in for Minecraft's net.minecraft.client.texture.TextureManager (class_1060): textures by id.
package net.minecraft;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class class_1060 {
    private final Map<class_2960, class_1044> textures = new ConcurrentHashMap<>();

    /** registerTexture(id, texture): a texture registered again under the same id replaces (and closes) the old one. */
    public void method_4616(class_2960 id, class_1044 texture) {
        class_1044 old = textures.put(id, texture);
        if (old != null && old != texture) old.close();
    }

    /** The texture registered under the id, or null. */
    public class_1044 texture(class_2960 id) { return textures.get(id); }

    /** How many times the texture under the id was uploaded since it was made (0 if none is registered). */
    public int uploadCount(class_2960 id) {
        return textures.get(id) instanceof class_1043 t ? t.uploadCount() : 0;
    }
}
