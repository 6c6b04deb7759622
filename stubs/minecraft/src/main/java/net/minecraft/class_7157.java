// Stand-in for Minecraft's net.minecraft.command.CommandRegistryAccess (class_7157): type only.
package net.minecraft;

public interface class_7157 {
}
