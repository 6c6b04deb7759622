// Stand-in for Minecraft's net.minecraft.block.piston.PistonBehavior (class_3619).
package net.minecraft;

public enum class_3619 {
    /** DESTROY */
    field_15971
}
