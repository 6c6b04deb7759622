// Stand-in for Minecraft's net.minecraft.block.ShapeContext (class_3726): type only.
package net.minecraft;

public interface class_3726 {
}
