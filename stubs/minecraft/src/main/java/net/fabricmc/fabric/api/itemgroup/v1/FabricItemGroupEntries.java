// Stand-in for Fabric API's net.fabricmc.fabric.api.itemgroup.v1.FabricItemGroupEntries: the stacks a
// creative tab shows, in order.
package net.fabricmc.fabric.api.itemgroup.v1;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.class_1761;
import net.minecraft.class_1799;

public class FabricItemGroupEntries implements class_1761.class_7704 {
    private final List<class_1799> stacks = new ArrayList<>();

    @Override public void method_45420(class_1799 stack) {
        if (stack.method_7960()) throw new IllegalArgumentException("Cannot add an empty stack to a creative tab");
        stacks.add(stack);
    }

    /** Host side: the stacks added. */
    public List<class_1799> stacks() { return List.copyOf(stacks); }
}
