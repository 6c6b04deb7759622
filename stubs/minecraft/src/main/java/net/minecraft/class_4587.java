// Stand-in for Minecraft's net.minecraft.client.util.math.MatrixStack (class_4587).
package net.minecraft;

import org.joml.Matrix4f;

import java.util.ArrayDeque;
import java.util.Deque;

public class class_4587 {
    private final Deque<class_4665> stack = new ArrayDeque<>();

    public class_4587() { stack.addLast(new class_4665(new Matrix4f())); }

    /** push(): a copy of the top entry becomes the new top. */
    public void method_22903() { stack.addLast(new class_4665(new Matrix4f(stack.getLast().matrix))); }

    /** pop() */
    public void method_22909() {
        if (stack.size() == 1) throw new IllegalStateException("Cannot pop the last matrix stack entry");
        stack.removeLast();
    }

    /** peek() */
    public class_4665 method_23760() { return stack.getLast(); }

    /** MatrixStack.Entry */
    public static final class class_4665 {
        /**
         * No normal matrix, unlike the game's entry.
         */
        private final Matrix4f matrix;

        class_4665(Matrix4f matrix) { this.matrix = matrix; }

        /** getPositionMatrix() */
        public Matrix4f method_23761() { return matrix; }
    }
}
