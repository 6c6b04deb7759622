// Stand-in for Minecraft's net.minecraft.block.Block (class_2248): a block type with its block states.
package net.minecraft;

import com.mojang.serialization.MapCodec;

public class class_2248 extends class_4970 {
    private static final MapCodec<class_2248> CODEC = method_54094(class_2248::new);
    /** stateManager */
    protected final class_2689<class_2248, class_2680> field_10647;
    private class_2680 defaultState;

    public class_2248(class_2251 settings) {
        super(settings);
        class_2689.class_2690<class_2248, class_2680> builder = new class_2689.class_2690<>(this);
        method_9515(builder);
        field_10647 = builder.build(values -> new class_2680(this, values));
        method_9590(field_10647.method_11664());
    }

    @Override protected MapCodec<? extends class_2248> method_53969() { return CODEC; }

    /** appendProperties() */
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {}

    /** getDefaultState() */
    public final class_2680 method_9564() { return defaultState; }

    /** setDefaultState() */
    protected final void method_9590(class_2680 state) { defaultState = state; }

    /** getPlacementState() */
    public class_2680 method_9605(class_1750 context) { return method_9564(); }
}
