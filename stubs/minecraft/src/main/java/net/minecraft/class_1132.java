// Stand-in for Minecraft's net.minecraft.server.integrated.IntegratedServer (class_1132): the
// singleplayer server.
package net.minecraft;

import net.minecraft.server.MinecraftServer;

public class class_1132 extends MinecraftServer {
    public class_1132(class_5219 saveProperties) { super(saveProperties); }
}
