// Host part (not a Minecraft class): composes a frame the way the game's render loop orders it —
// world render events, then the HUD callbacks, then the current screen — into an image of the
// scaled window size that a test, the example or a person can look at.
package standin.minecraft;

import com.mojang.blaze3d.systems.RenderSystem;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.minecraft.class_1041;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_4587;
import net.minecraft.class_9779;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.List;

public final class FrameRenderer {
    private FrameRenderer() {}

    private static BufferedImage lastFrame;
    private static List<String> lastTexts = List.of();

    /** Draws one frame and keeps it as the last frame. */
    public static synchronized BufferedImage renderFrame(class_310 client) {
        RenderSystem.runRecordedCalls();
        class_1041 window = client.method_22683();
        int w = window.method_4486(), h = window.method_4502();
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        class_332 context = new class_332(client, image);
        if (client.field_1687 != null) {
            // No world geometry is drawn: a sky colour stands behind what the mod draws.
            context.method_25294(0, 0, w, h, 0xFF7BA4FF);
            WorldRenderContext world = new WorldRenderContext(client.field_1773.method_19418(), new class_4587());
            for (WorldRenderEvents.AfterTranslucent l : WorldRenderEvents.AFTER_TRANSLUCENT.listeners()) l.afterTranslucent(world);
        } else {
            context.method_25294(0, 0, w, h, 0xFF000000);
        }
        // The partial tick is always 1, whereas the game passes the frame's fraction between
        // ticks.
        class_9779 tick = new class_9779(1f);
        for (HudRenderCallback l : HudRenderCallback.EVENT.listeners()) l.onHudRender(context, tick);
        class_437 screen = client.field_1755;
        if (screen != null) {
            // The mouse is kept in window pixels, as the game's; screens get it in GUI coordinates.
            int mx = (int) (client.field_1729.method_1603() * w / window.method_4480());
            int my = (int) (client.field_1729.method_1604() * h / window.method_4507());
            screen.method_25394(context, mx, my, 1f);
        }
        lastFrame = image;
        lastTexts = List.copyOf(context.texts());
        return image;
    }

    /** The last frame drawn, or null before the first. */
    public static synchronized BufferedImage lastFrame() { return lastFrame; }

    /** The texts drawn in the last frame, in order. */
    public static synchronized List<String> lastFrameTexts() { return lastTexts; }

    /** Writes the last frame (a new one if none was drawn yet) as PNG. */
    public static synchronized void saveFrame(class_310 client, File png) {
        BufferedImage image = lastFrame != null ? lastFrame : renderFrame(client);
        try {
            ImageIO.write(image, "png", png);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
