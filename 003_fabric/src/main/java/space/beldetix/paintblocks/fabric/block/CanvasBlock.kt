package space.beldetix.paintblocks.fabric.block

import com.mojang.serialization.MapCodec
import net.minecraft.class_1269
import net.minecraft.class_1657
import net.minecraft.class_1750
import net.minecraft.class_1922
import net.minecraft.class_1937
import net.minecraft.class_2248
import net.minecraft.class_2338
import net.minecraft.class_2350
import net.minecraft.class_2383
import net.minecraft.class_2415
import net.minecraft.class_2470
import net.minecraft.class_259
import net.minecraft.class_265
import net.minecraft.class_2680
import net.minecraft.class_2689
import net.minecraft.class_310
import net.minecraft.class_3726
import net.minecraft.class_3965
import net.minecraft.class_4538
import net.minecraft.class_4970
import space.beldetix.paintblocks.fabric.input.PaintMode
import space.beldetix.paintblocks.fabric.ui.PaintModeScreen

/**
 * A canvas block with a horizontal facing. Placed against a wall it faces
 * outward from the clicked face; placed on a floor or ceiling it faces the
 * player. It has a full-cube outline but no collision, and right-clicking it
 * with empty hands enters paint mode on the client.
 */
class CanvasBlock(settings: class_4970.class_2251) : class_2383(settings) {

    /**
     * Default facing is north until placement picks one.
     */
    init {
        method_9590(field_10647.method_11664().method_11657(field_11177, class_2350.field_11043))
    }

    /**
     * The codec builds the block from its settings alone; facing is block-state data, not codec
     * data.
     */
    override fun method_53969(): MapCodec<CanvasBlock> = CODEC

    override fun method_9515(builder: class_2689.class_2690<class_2248, class_2680>) {
        builder.method_11667(field_11177)
    }

    /**
     * On floors and ceilings the facing is the reverse of the player's horizontal facing, so a
     * player facing north places a canvas facing south, toward them.
     */
    override fun method_9605(context: class_1750): class_2680? {
        val side = context.method_8038()
        // On floors and ceilings, face back toward the player.
        if (side.method_10166().method_10178()) {
            val horiz = context.method_8042().method_10153()
            return method_9564().method_11657(field_11177, horiz)
        }
        // Against a wall the clicked side is already horizontal, so it becomes the facing
        // directly.
        return method_9564().method_11657(field_11177, side)
    }

    /** A canvas can be placed anywhere. */
    override fun method_9558(state: class_2680, world: class_4538, pos: class_2338): Boolean = true

    /** Natural rotations keep the face aligned; mirrors flip it. */
    override fun method_9598(state: class_2680, rotation: class_2470): class_2680 =
        state.method_11657(field_11177, rotation.method_10503(state.method_11654(field_11177)))

    override fun method_9569(state: class_2680, mirror: class_2415): class_2680 =
        state.method_26186(mirror.method_10345(state.method_11654(field_11177)))

    /**
     * Outline is a full cube so the whole block can be targeted and clicked.
     */
    override fun method_9530(
        state: class_2680, world: class_1922, pos: class_2338, ctx: class_3726,
    ): class_265 = class_259.method_1077()

    /**
     * Collision is empty, so entities pass through the canvas.
     */
    override fun method_9549(
        state: class_2680, world: class_1922, pos: class_2338, ctx: class_3726,
    ): class_265 = class_259.method_1073()

    override fun method_55766(
        state: class_2680, world: class_1937, pos: class_2338,
        player: class_1657, hit: class_3965,
    ): class_1269 {
        // Any item in either hand passes the click on, so normal item use and placement against a
        // canvas still work.
        if (!player.method_6047().method_7960() || !player.method_6079().method_7960()) {
            return class_1269.field_5811
        }
        // Paint mode is entered only on the logical client side; the server side just reports the
        // click as consumed.
        if (world.field_9236) {
            val mc = class_310.method_1551()
            val wallDir = state.method_11654(field_11177)
            PaintMode.enterFocused(mc, pos, wallDir)
            mc.method_1507(PaintModeScreen())
            return class_1269.field_5812
        }
        // Server: consume the click without changing anything.
        return class_1269.field_21466
    }

    companion object {
        val CODEC: MapCodec<CanvasBlock> = method_54094(::CanvasBlock)
    }
}
