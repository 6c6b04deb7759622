// Host part of the Minecraft client + Fabric stand-in (not a Minecraft class): plays the game's and
// Fabric Loader's role for a client mod. It starts the client, loads the mods named by fabric.mod.json
// on the classpath, ticks, keeps a world of blocks and a player, joins and leaves worlds, carries payload
// bytes, feeds keys, mouse and chat commands, and shows a test what came out.
package standin.minecraft;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.itemgroup.v1.FabricItemGroupEntries;
import net.fabricmc.fabric.api.itemgroup.v1.ItemGroupEvents;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.*;
import org.lwjgl.glfw.GLFW;

public final class MinecraftHost {
    /** How far the player reaches: the crosshair finds blocks up to this many blocks away. */
    public static final double REACH = 4.5;
    /** A plain full block to place. */
    public static final class_2248 PLAIN_BLOCK = new class_2248(class_4970.class_2251.method_9637());

    public final class_310 client;
    /** The ids of the mods loaded. */
    public final List<String> mods = new ArrayList<>();
    private final int scale;
    private final Set<Integer> heldKeys = new HashSet<>();
    private double mouseX, mouseY;
    private int heldButton = -1;
    private CommandDispatcher<FabricClientCommandSource> commands;

    private MinecraftHost(Path gameDir, int width, int height, int scale) {
        FabricLoader.getInstance().setGameDir(gameDir);
        this.scale = scale;
        client = new class_310(gameDir.toFile(), new class_1041(width, height, scale));
    }

    /**
     * Starts the game in a directory with a window of width x height pixels at a GUI scale: the client,
     * its options, the mods' client entrypoints from every fabric.mod.json on the classpath, then the
     * title screen.
     */
    public static MinecraftHost start(Path gameDir, int width, int height, int scale) throws IOException {
        MinecraftHost host = new MinecraftHost(gameDir, width, height, scale);
        host.loadMods();
        host.client.method_1507(null);
        return host;
    }

    /** Starts with a 1920 x 1080 window at GUI scale 2 (a 960 x 540 GUI). */
    public static MinecraftHost start(Path gameDir) throws IOException { return start(gameDir, 1920, 1080, 2); }

    private void loadMods() throws IOException {
        for (URL url : Collections.list(getClass().getClassLoader().getResources("fabric.mod.json"))) {
            JsonObject mod;
            try (Reader in = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                mod = JsonParser.parseReader(in).getAsJsonObject();
            }
            // Fabric Loader also accepts schemaVersion 0, including a file without the field; here
            // such a file is rejected.
            if (!mod.has("schemaVersion") || mod.get("schemaVersion").getAsInt() != 1 || !mod.has("id")) {
                throw new IllegalStateException("Unsupported fabric.mod.json at " + url);
            }
            String environment = mod.has("environment") ? mod.get("environment").getAsString() : "*";
            if (!environment.equals("*") && !environment.equals("client")) continue;
            mods.add(mod.get("id").getAsString());
            JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
            if (entrypoints == null || !entrypoints.has("client")) continue;
            // Only client entrypoints run; Fabric Loader runs the main entrypoints before them.
            for (JsonElement entry : entrypoints.getAsJsonArray("client")) {
                // The adapter of an object entry is ignored, and the value must name a class with
                // a no-argument constructor; Fabric's default adapter also takes Class::member
                // references.
                String className = entry.isJsonObject() ? entry.getAsJsonObject().get("value").getAsString() : entry.getAsString();
                try {
                    ((ClientModInitializer) Class.forName(className).getDeclaredConstructor().newInstance()).onInitializeClient();
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Cannot run client entrypoint " + className, e);
                }
            }
        }
    }

    // ---- ticks ----

    /**
     * One client tick: queued tasks, the crosshair target, the current screen's tick, END_CLIENT_TICK,
     * then a frame is drawn.
     */
    public void tick() {
        client.runTasks();
        aim();
        if (client.field_1755 != null) client.field_1755.method_25393();
        for (ClientTickEvents.EndTick l : ClientTickEvents.END_CLIENT_TICK.listeners()) l.onEndTick(client);
        FrameRenderer.renderFrame(client);
    }

    /** Runs ticks at once. */
    public void tick(int count) {
        for (int i = 0; i < count; i++) tick();
    }

    /** Runs ticks at the game's pace, 20 a second, so clock-driven timers see the time pass. */
    public void play(int ticks) throws InterruptedException {
        for (int i = 0; i < ticks; i++) {
            long next = System.nanoTime() + 50_000_000L;
            tick();
            long wait = next - System.nanoTime();
            if (wait > 0) Thread.sleep(wait / 1_000_000L, (int) (wait % 1_000_000L));
        }
    }

    /** The last frame drawn. */
    public BufferedImage frame() { return FrameRenderer.lastFrame(); }

    /** The texts drawn in the last frame, in order. */
    public List<String> frameTexts() { return FrameRenderer.lastFrameTexts(); }

    /** Points the crosshair at what the player looks at within reach (a miss when nothing is). */
    private void aim() {
        class_746 p = client.field_1724;
        class_638 world = client.field_1687;
        if (p == null || world == null) { client.field_1765 = null; return; }
        double yaw = Math.toRadians(p.method_36454()), pitch = Math.toRadians(p.method_36455());
        double x = p.method_23317(), y = p.method_23320(), z = p.method_23321();
        class_243 end = new class_243(x - Math.sin(yaw) * Math.cos(pitch) * REACH, y - Math.sin(pitch) * REACH, z + Math.cos(yaw) * Math.cos(pitch) * REACH);
        // Only blocks are traced; the game's crosshair also finds entities.
        client.field_1765 = world.method_17742(new class_3959(new class_243(x, y, z), end, class_3959.class_3960.field_17559, class_3959.class_242.field_1348, p));
    }

    // ---- joining and leaving ----

    /** Joins a singleplayer world (an integrated server with that level name, a local connection). */
    public void joinSingleplayer(String levelName) {
        if (client.field_1687 != null) leave();
        client.server = new class_1132(new class_5219(levelName));
        enterWorld(new class_2535(new SocketAddress() {
            @Override public String toString() { return "local:" + levelName; }
        }, true));
    }

    /**
     * Joins a server at "host" or "host:port" (a server list entry with that address, a remote
     * connection). Payloads the client sends go to toServer as (channel, bytes); with null they are
     * kept in sentToServer().
     */
    public void joinServer(String address, BiConsumer<String, byte[]> toServer) {
        if (client.field_1687 != null) leave();
        client.serverEntry = new class_642("Minecraft Server", address);
        int colon = address.lastIndexOf(':');
        String hostName = colon < 0 ? address : address.substring(0, colon);
        int port = colon < 0 ? 25565 : Integer.parseInt(address.substring(colon + 1));
        class_2535 connection = new class_2535(InetSocketAddress.createUnresolved(hostName, port), false);
        connection.toServer = toServer;
        enterWorld(connection);
    }

    private void enterWorld(class_2535 connection) {
        client.field_1687 = new class_638();
        client.field_1724 = new class_746();
        client.networkHandler = new class_634(connection);
        client.method_1507(null);
        PacketSender sender = new PacketSender() {};
        for (ClientPlayConnectionEvents.Join l : ClientPlayConnectionEvents.JOIN.listeners()) l.onPlayReady(client.networkHandler, sender, client);
        commands = new CommandDispatcher<>();
        for (ClientCommandRegistrationCallback l : ClientCommandRegistrationCallback.EVENT.listeners()) l.register(commands, new class_7157() {});
        aim();
    }

    /** Leaves the world: no world, player, connection or server; the title screen shows. */
    public void leave() {
        client.field_1687 = null;
        client.field_1724 = null;
        client.field_1765 = null;
        client.networkHandler = null;
        client.serverEntry = null;
        client.server = null;
        commands = null;
        client.method_1507(null);
    }

    /** The client commands registered on joining, or null while not in a world. */
    public CommandDispatcher<FabricClientCommandSource> commands() { return commands; }

    // ---- networking ----

    /** Bytes from the server on a channel ("namespace:path"): decoded now, handed to the mod's receiver at the next tick. */
    public boolean receiveFromServer(String channel, byte[] bytes) {
        int colon = channel.indexOf(':');
        return ClientPlayNetworking.deliver(class_2960.method_60655(channel.substring(0, colon), channel.substring(colon + 1)), bytes);
    }

    /** A chat message from the server, shown in the player's chat. */
    public void receiveChat(String message) {
        player().method_7353(class_2561.method_43470(message), false);
    }

    /** What the client sent while no toServer was given: (channel, bytes), oldest first. */
    public List<Map.Entry<String, byte[]>> sentToServer() { return client.method_1562().method_48296().sent; }

    // ---- world and player ----

    public class_638 world() {
        if (client.field_1687 == null) throw new IllegalStateException("Not in a world");
        return client.field_1687;
    }

    public class_746 player() {
        if (client.field_1724 == null) throw new IllegalStateException("Not in a world");
        return client.field_1724;
    }

    /** Places a block state at a position (air clears it). */
    public void placeBlock(int x, int y, int z, class_2680 state) {
        world().setBlock(new class_2338(x, y, z), state);
        aim();
    }

    /** Places a plain full block. */
    public void placeBlock(int x, int y, int z) { placeBlock(x, y, z, PLAIN_BLOCK.method_9564()); }

    public class_2680 blockAt(int x, int y, int z) { return world().method_8320(new class_2338(x, y, z)); }

    /** Puts the player's feet at a point, looking along yaw and pitch (degrees). */
    public void placePlayer(double x, double y, double z, float yaw, float pitch) {
        class_746 p = player();
        p.moveTo(x, y, z);
        p.method_36456(yaw);
        p.method_36457(pitch);
        aim();
    }

    public void holdInMainHand(class_1799 stack) { player().mainHand = stack; }

    /** The chat lines shown to the player, oldest first. */
    public List<String> chat() { return player().chat; }

    /** The action-bar lines shown to the player, oldest first. */
    public List<String> actionBar() { return player().actionBar; }

    /**
     * Right-click with no screen open: the block under the crosshair is used (its onUse); when that
     * passes and the main hand holds a block item, the item's block is placed against the hit side.
     */
    public class_1269 rightClick() {
        aim();
        if (!(client.field_1765 instanceof class_3965 hit) || hit.method_17783() != class_239.class_240.field_1332) return class_1269.field_5811;
        class_2680 state = world().method_8320(hit.method_17777());
        // Unlike the game, onUse runs even when Shift is held with an item in hand, and the off
        // hand is never tried.
        class_1269 result = state.block().method_55766(state, world(), hit.method_17777(), player(), hit);
        if (result != class_1269.field_5811) return result;
        return player().method_6047().item() instanceof class_1747 item ? placeAtCrosshair(item.block()) : result;
    }

    /** Places a block against the side of the block under the crosshair, in the state the block chooses. */
    public class_1269 placeAtCrosshair(class_2248 block) {
        aim();
        if (!(client.field_1765 instanceof class_3965 hit) || hit.method_17783() != class_239.class_240.field_1332) return class_1269.field_5811;
        class_2338 at = hit.method_17777();
        class_2350 side = hit.method_17780();
        class_2338 pos = new class_2338(at.method_10263() + side.method_10148(), at.method_10264() + side.method_10164(), at.method_10260() + side.method_10165());
        // Only air is replaced; the game also places into replaceable blocks such as grass or
        // water.
        if (!world().method_8320(pos).method_26215()) return class_1269.field_5811;
        class_2680 state = block.method_9605(new class_1750(player(), hit));
        if (state == null || !block.method_9558(state, world(), pos)) return class_1269.field_5811;
        placeBlock(pos.method_10263(), pos.method_10264(), pos.method_10260(), state);
        return class_1269.field_5812;
    }

    // ---- registries ----

    /** The block registered under an id ("namespace:path"), or null. */
    public static class_2248 block(String id) { return class_7923.field_41175.get(id(id)); }

    /** The item registered under an id ("namespace:path"), or null. */
    public static class_1792 item(String id) { return class_7923.field_41178.get(id(id)); }

    /** The stacks a creative tab shows, built by its modify-entries listeners. */
    public static List<class_1799> creativeTab(class_5321<class_1761> tab) {
        FabricItemGroupEntries entries = new FabricItemGroupEntries();
        for (ItemGroupEvents.ModifyEntries l : ItemGroupEvents.modifyEntriesEvent(tab).listeners()) l.modifyEntries(entries);
        return entries.stacks();
    }

    private static class_2960 id(String id) {
        int colon = id.indexOf(':');
        return class_2960.method_60655(id.substring(0, colon), id.substring(colon + 1));
    }

    // ---- input ----

    /** A key goes down (GLFW key code) with the modifiers held now. */
    public void pressKey(int key) {
        heldKeys.add(key);
        updateModifiers();
        pressKey(key, modifiers());
    }

    /**
     * A key goes down with GLFW modifier bits: with no screen open the key bindings see it, else the
     * current screen's keyPressed (which closes it on Escape when it allows).
     */
    public void pressKey(int key, int modifiers) {
        heldKeys.add(key);
        updateModifiers();
        if (client.field_1755 == null) class_304.onKey(key, true);
        else client.field_1755.method_25404(key, 0, modifiers);
    }

    public void releaseKey(int key) {
        heldKeys.remove(key);
        updateModifiers();
        class_304.onKey(key, false);
    }

    /** Presses and releases a key. */
    public void tapKey(int key) {
        pressKey(key);
        releaseKey(key);
    }

    /** Types text into the current screen, a character at a time. */
    public void type(String text) {
        for (char c : text.toCharArray()) {
            if (client.field_1755 != null) client.field_1755.method_25400(c, modifiers());
        }
    }

    /** Moves the mouse to GUI coordinates; with a button held this drags on the current screen. */
    public void moveMouse(double x, double y) {
        double dx = x - mouseX, dy = y - mouseY;
        mouseX = x;
        mouseY = y;
        client.field_1729.moveTo(x * scale, y * scale);
        if (heldButton >= 0 && client.field_1755 != null) client.field_1755.method_25403(x, y, heldButton, dx, dy);
    }

    /** A mouse button (0 left, 1 right, 2 middle) goes down: on the current screen, or with none a right-click in the world. */
    public void pressMouse(int button) {
        heldButton = button;
        if (client.field_1755 != null) client.field_1755.method_25402(mouseX, mouseY, button);
        else if (button == 1 && client.field_1687 != null) rightClick();
    }

    public void releaseMouse(int button) {
        heldButton = -1;
        if (client.field_1755 != null) client.field_1755.method_25406(mouseX, mouseY, button);
    }

    /** Moves to GUI coordinates and clicks the left button there. */
    public void click(double x, double y) {
        moveMouse(x, y);
        pressMouse(0);
        releaseMouse(0);
    }

    /** Scrolls the wheel over the current screen (positive: away from the user). */
    public void scroll(double vertical) {
        if (client.field_1755 != null) client.field_1755.method_25401(mouseX, mouseY, 0, vertical);
    }

    /** A chat line: one starting with "/" runs a client command; an unknown or incomplete one shows an error line. */
    public void sendChat(String line) {
        // The game sends plain chat to the server; here it is refused.
        if (!line.startsWith("/")) throw new IllegalArgumentException("Only commands are handled: " + line);
        if (commands == null) throw new IllegalStateException("Not in a world");
        try {
            // With Fabric, a command the client does not know goes on to the server; here its
            // parse error is shown in chat.
            commands.execute(line.substring(1), new FabricClientCommandSource(client));
        } catch (CommandSyntaxException e) {
            player().method_7353(class_2561.method_43470(e.getMessage()), false);
        }
    }

    private void updateModifiers() {
        class_310.shiftDown = heldKeys.contains(GLFW.GLFW_KEY_LEFT_SHIFT) || heldKeys.contains(GLFW.GLFW_KEY_RIGHT_SHIFT);
        class_310.ctrlDown = heldKeys.contains(GLFW.GLFW_KEY_LEFT_CONTROL) || heldKeys.contains(GLFW.GLFW_KEY_RIGHT_CONTROL);
        class_310.altDown = heldKeys.contains(GLFW.GLFW_KEY_LEFT_ALT) || heldKeys.contains(GLFW.GLFW_KEY_RIGHT_ALT);
    }

    /** GLFW modifier bits of the Shift, Ctrl and Alt held. */
    private static int modifiers() {
        return (class_310.shiftDown ? GLFW.GLFW_MOD_SHIFT : 0) | (class_310.ctrlDown ? GLFW.GLFW_MOD_CONTROL : 0) | (class_310.altDown ? GLFW.GLFW_MOD_ALT : 0);
    }
}
