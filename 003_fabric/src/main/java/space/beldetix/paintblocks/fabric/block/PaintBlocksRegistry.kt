/*
 * Builds one canvas block and its block item when this object is first used, then registers both
 * under the id "canvas" in the mod's namespace and adds the item to an item group;
 * PaintBlocksClient calls init during client startup.
 */
package space.beldetix.paintblocks.fabric.block

import net.fabricmc.fabric.api.itemgroup.v1.ItemGroupEvents
import net.minecraft.class_1747
import net.minecraft.class_1792
import net.minecraft.class_1799
import net.minecraft.class_2248
import net.minecraft.class_2378
import net.minecraft.class_2960
import net.minecraft.class_3619
import net.minecraft.class_3620
import net.minecraft.class_4970
import net.minecraft.class_7706
import net.minecraft.class_7923
import space.beldetix.paintblocks.fabric.PaintBlocksClient

object PaintBlocksRegistry {

    private fun id(path: String): class_2960 = class_2960.method_60655(PaintBlocksClient.MOD_ID, path)

    val CANVAS_BLOCK: class_2248 = CanvasBlock(
        class_4970.class_2251.method_9637()
            .method_31710(class_3620.field_16022)
            .method_9632(0.4f)
            .method_22488()
            .method_9634()
            .method_50012(class_3619.field_15971)
    )
    /**
     * Must stay below CANVAS_BLOCK: object properties initialize in declaration order, so moving
     * it up would hand the item a null block.
     */
    val CANVAS_ITEM: class_1747 = class_1747(
        CANVAS_BLOCK,
        class_1792.class_1793()
    )

    fun init() {
        class_2378.method_10230(class_7923.field_41175, id("canvas"), CANVAS_BLOCK)
        class_2378.method_10230(class_7923.field_41178, id("canvas"), CANVAS_ITEM)
        // Fabric calls this listener when the group's entries are built, adding one stack of the
        // canvas item.
        ItemGroupEvents.modifyEntriesEvent(class_7706.field_40197).register { table ->
            table.method_45420(class_1799(CANVAS_ITEM))
        }
    }
}
