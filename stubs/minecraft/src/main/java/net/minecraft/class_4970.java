// Stand-in for Minecraft's net.minecraft.block.AbstractBlock (class_4970): a block's settings and the
// behaviour a block type may override.
package net.minecraft;

import com.mojang.serialization.MapCodec;
import java.util.function.Function;

public abstract class class_4970 {
    final class_2251 settings;

    protected class_4970(class_2251 settings) { this.settings = settings; }

    /** getCodec() */
    protected abstract MapCodec<? extends class_4970> method_53969();

    /** createCodec(): a codec for a block type made from its settings. */
    public static <B extends class_2248> MapCodec<B> method_54094(Function<class_2251, B> blockFromSettings) {
        // Returns an empty codec and ignores the function, unlike the game's, which builds a
        // working codec from it.
        return new MapCodec<>() {};
    }

    /** onUse(): right-click with the item use already passed on. */
    public class_1269 method_55766(class_2680 state, class_1937 world, class_2338 pos, class_1657 player, class_3965 hit) {
        return class_1269.field_5811;
    }

    /** getOutlineShape() */
    public class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
        return class_259.method_1077();
    }

    /** getCollisionShape(): the outline unless the block has no collision. */
    public class_265 method_9549(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
        return settings.collidable ? method_9530(state, world, pos, context) : class_259.method_1073();
    }

    /** canPlaceAt() */
    public boolean method_9558(class_2680 state, class_4538 world, class_2338 pos) { return true; }

    /** mirror() */
    public class_2680 method_9569(class_2680 state, class_2415 mirror) { return state; }

    /** rotate() */
    public class_2680 method_9598(class_2680 state, class_2470 rotation) { return state; }

    /** AbstractBlock.Settings */
    public static class class_2251 {
        boolean collidable = true, opaque = true, air;
        float hardness, resistance;
        class_3620 mapColor;
        class_3619 pistonBehavior;

        /** create() */
        public static class_2251 method_9637() { return new class_2251(); }

        /** nonOpaque() */
        public class_2251 method_22488() { opaque = false; return this; }

        /** mapColor() */
        public class_2251 method_31710(class_3620 color) { mapColor = color; return this; }

        /** pistonBehavior() */
        public class_2251 method_50012(class_3619 behavior) { pistonBehavior = behavior; return this; }

        /** strength(): hardness and blast resistance alike. */
        public class_2251 method_9632(float strength) { hardness = strength; resistance = strength; return this; }

        /** noCollision(): also not opaque. */
        public class_2251 method_9634() { collidable = false; opaque = false; return this; }

        /** Host side: blocks made with these settings are air. */
        public class_2251 air() { air = true; collidable = false; return this; }
    }
}
