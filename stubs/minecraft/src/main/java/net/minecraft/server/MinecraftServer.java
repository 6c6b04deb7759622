// Stand-in for Minecraft's net.minecraft.server.MinecraftServer: its save properties.
package net.minecraft.server;

import net.minecraft.class_5219;

public abstract class MinecraftServer {
    private final class_5219 saveProperties;

    protected MinecraftServer(class_5219 saveProperties) { this.saveProperties = saveProperties; }

    /** getSaveProperties() */
    public class_5219 method_27728() { return saveProperties; }
}
