// Stand-in for Minecraft's net.minecraft.client.MinecraftClient (class_310): the client singleton the
// mod reads its world, player, screen and options from. standin.minecraft.MinecraftHost drives it.
package net.minecraft;

import java.io.File;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

public class class_310 implements Executor {
    private static volatile class_310 instance;
    /** Shift, Ctrl and Alt held now (Screen.hasShiftDown and its kin read these). */
    public static volatile boolean shiftDown, ctrlDown, altDown;

    public class_638 field_1687;
    public final class_315 field_1690 = new class_315();
    public final File field_1697;
    public class_746 field_1724;
    public final class_312 field_1729 = new class_312();
    public class_437 field_1755;
    public class_239 field_1765;
    public final class_327 field_1772 = new class_327();
    public final class_757 field_1773;
    /** Set while joined: the play connection, the server list entry (multiplayer), the integrated server (singleplayer). */
    public class_634 networkHandler;
    public class_642 serverEntry;
    public class_1132 server;
    public class_4071 overlay;

    private final class_1041 window;
    private final class_1060 textureManager = new class_1060();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final Thread thread = Thread.currentThread();

    public class_310(File runDirectory, class_1041 window) {
        this.field_1697 = runDirectory;
        this.window = window;
        this.field_1773 = new class_757(this);
        instance = this;
    }

    /** getInstance() */
    public static class_310 method_1551() { return instance; }

    /** setScreen(): with no world loaded, no screen means the title screen. */
    public void method_1507(class_437 screen) {
        // Unlike the game, the old screen is not told it is removed, and a dead player gets no
        // death screen.
        if (screen == null && field_1687 == null) screen = new class_442();
        field_1755 = screen;
        if (screen != null) {
            class_304.releaseAll();
            screen.initScreen(this, window.method_4486(), window.method_4502());
        }
    }

    /** getTextureManager() */
    public class_1060 method_1531() { return textureManager; }

    /** getCurrentServerEntry() */
    public class_642 method_1558() { return serverEntry; }

    /** getNetworkHandler() */
    public class_634 method_1562() { return networkHandler; }

    /** getServer() */
    public class_1132 method_1576() { return server; }

    /** getOverlay() */
    public class_4071 method_18506() { return overlay; }

    /** send(): queue a task for the client thread. */
    public void method_18858(Runnable task) { tasks.add(task); }

    /** Runs the task now on the client thread, else queues it. */
    @Override public void execute(Runnable task) {
        if (Thread.currentThread() == thread) task.run(); else tasks.add(task);
    }

    /** getWindow() */
    public class_1041 method_22683() { return window; }

    /** Host side: runs the tasks queued so far. */
    public void runTasks() {
        for (int n = tasks.size(); n > 0; n--) {
            Runnable task = tasks.poll();
            if (task == null) break;
            task.run();
        }
    }
}
