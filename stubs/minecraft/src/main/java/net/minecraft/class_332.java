// Stand-in for Minecraft's net.minecraft.client.gui.DrawContext (class_332): paints into a
// java.awt BufferedImage of the scaled window size. Fills and textures blend by alpha; text uses a
// plain AWT font placed on the TextRenderer's fixed 6 px grid.
package net.minecraft;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

public class class_332 {
    private static final Font FONT = new Font(Font.MONOSPACED, Font.PLAIN, 10);
    private final class_310 client;
    private final BufferedImage image;
    private final List<String> texts = new ArrayList<>();

    public class_332(class_310 client, BufferedImage image) {
        this.client = client;
        this.image = image;
    }

    /** The image painted into. */
    public BufferedImage image() { return image; }

    /** Every text drawn so far, in order. */
    public List<String> texts() { return texts; }

    /** getScaledWindowWidth() */
    public int method_51421() { return image.getWidth(); }

    /** getScaledWindowHeight() */
    public int method_51443() { return image.getHeight(); }

    /** fill(x1, y1, x2, y2, argb): the rectangle between the corners, either order. */
    public void method_25294(int x1, int y1, int x2, int y2, int argb) {
        int xa = Math.max(0, Math.min(x1, x2)), xb = Math.min(image.getWidth(), Math.max(x1, x2));
        int ya = Math.max(0, Math.min(y1, y2)), yb = Math.min(image.getHeight(), Math.max(y1, y2));
        for (int y = ya; y < yb; y++) for (int x = xa; x < xb; x++) blend(x, y, argb);
    }

    /**
     * drawTexture(id, x, y, u, v, width, height, textureWidth, textureHeight): the region (u, v, width,
     * height) of a texture taken as textureWidth x textureHeight, drawn 1:1 at (x, y). The texture's
     * uploaded pixels are sampled (nearest); a missing texture shows the magenta and black checkers.
     */
    public void method_25290(class_2960 id, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) {
        class_1044 tex = client.method_1531().texture(id);
        int[] px = tex instanceof class_1043 t ? t.uploadedPixels() : null;
        int tw = px == null ? 0 : ((class_1043) tex).width();
        int th = tw == 0 ? 0 : px.length / tw;
        for (int dy = 0; dy < height; dy++) {
            for (int dx = 0; dx < width; dx++) {
                float s = (u + dx + 0.5f) / textureWidth, t = (v + dy + 0.5f) / textureHeight;
                int color;
                if (px == null) {
                    color = ((int) (s * 2) + (int) (t * 2)) % 2 == 0 ? 0xFFF800F8 : 0xFF000000;
                } else {
                    int sx = Math.floorMod((int) Math.floor(s * tw), tw), sy = Math.floorMod((int) Math.floor(t * th), th);
                    int abgr = px[sy * tw + sx];
                    color = (abgr & 0xFF00FF00) | ((abgr & 0xFF) << 16) | ((abgr >> 16) & 0xFF);
                }
                blend(x + dx, y + dy, color);
            }
        }
    }

    /** drawText(renderer, string, x, y, color, shadow): returns the x where the text ends. */
    public int method_51433(class_327 renderer, String text, int x, int y, int color, boolean shadow) {
        if (text == null) return 0;
        // As in the game, a colour with (almost) no alpha is drawn opaque.
        if ((color & 0xFC000000) == 0) color |= 0xFF000000;
        texts.add(text);
        if (shadow) {
            int rgb = color & 0xFFFFFF, dark = ((rgb >> 16 & 0xFF) / 4) << 16 | ((rgb >> 8 & 0xFF) / 4) << 8 | (rgb & 0xFF) / 4;
            glyphs(renderer, text, x + 1, y + 1, (color & 0xFF000000) | dark);
        }
        glyphs(renderer, text, x, y, color);
        return x + renderer.method_1727(text) + (shadow ? 1 : 0);
    }

    /** drawText(renderer, text, x, y, color, shadow) */
    public int method_51439(class_327 renderer, class_2561 text, int x, int y, int color, boolean shadow) {
        return method_51433(renderer, text.getString(), x, y, color, shadow);
    }

    private void glyphs(class_327 renderer, String text, int x, int y, int argb) {
        Graphics2D g = image.createGraphics();
        try {
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
            g.setFont(FONT);
            g.setColor(new Color(argb, true));
            int advance = renderer.method_1727("x");
            int[] cps = text.codePoints().toArray();
            for (int i = 0; i < cps.length; i++) g.drawString(new String(cps, i, 1), x + i * advance, y + 7);
        } finally {
            g.dispose();
        }
    }

    /** Source-over blend of a non-premultiplied ARGB colour onto one pixel. */
    private void blend(int x, int y, int argb) {
        if (x < 0 || y < 0 || x >= image.getWidth() || y >= image.getHeight()) return;
        int sa = argb >>> 24;
        if (sa == 0) return;
        if (sa == 255) {
            image.setRGB(x, y, argb);
            return;
        }
        int dst = image.getRGB(x, y);
        int da = dst >>> 24;
        float a = sa / 255f, b = da / 255f * (1 - a), out = a + b;
        int r = Math.round(((argb >> 16 & 0xFF) * a + (dst >> 16 & 0xFF) * b) / out);
        int gr = Math.round(((argb >> 8 & 0xFF) * a + (dst >> 8 & 0xFF) * b) / out);
        int bl = Math.round(((argb & 0xFF) * a + (dst & 0xFF) * b) / out);
        image.setRGB(x, y, Math.round(out * 255) << 24 | r << 16 | gr << 8 | bl);
    }
}
