package space.beldetix.paintblocks.example

import net.minecraft.class_2248
import org.bukkit.World
import org.bukkit.entity.Player
import org.lwjgl.glfw.GLFW
import standin.minecraft.FrameRenderer
import standin.minecraft.MinecraftHost
import standin.paper.PaperServer
import java.io.File

/**
 * Both hosts in one process: the Paper stand-in runs the plugin (from plugin.yml), the Minecraft
 * stand-in runs the mod (from fabric.mod.json), and the game joins that server as a player. Each
 * [run] line is one call of a host; what the player sees in chat and on the action bar is printed
 * (the console's messages and both programs' logs print themselves).
 */
class Example(runDir: File, private val out: (String) -> Unit = ::println) {
    val server = PaperServer(File(runDir, "server"))
    val world: World = server.createWorld("world")
    val game: MinecraftHost
    var player: Player? = null
        private set
    private val frames = File(runDir, "frames")
    private var seenChat = 0
    private var seenActionBar = 0

    init {
        server.loadPlugins()
        server.enablePlugins()
        game = MinecraftHost.start(File(runDir, "client").toPath())
    }

    /** The game joins the server as NAME: its payloads reach the plugin, the plugin's messages and chat reach it. */
    fun join(name: String) {
        // Payloads the game sends before server.join has returned have no Player to come from yet.
        // They are kept here and replayed, in order, once it exists.
        val early = ArrayList<Pair<String, ByteArray>>()
        game.joinServer("localhost") { channel, bytes ->
            val p = player
            if (p == null) early += channel to bytes else server.sendFromClient(p, channel, bytes)
        }
        // Same position as the server-side join below, so both hosts agree where the player
        // stands.
        game.placePlayer(0.5, 64.0, 0.5, 0f, 0f)
        player = server.join(name, world, 0.5, 64.0, 0.5) { p ->
            p.connectClient { channel, bytes -> game.receiveFromServer(channel, bytes) }
            p.onChat { game.receiveChat(it) }
        }
        // player is set by now. The early payloads go out before any sent later.
        early.forEach { (channel, bytes) -> server.sendFromClient(player!!, channel, bytes) }
    }

    /** Both hosts tick at the game's pace, 20 times a second. */
    fun tick(n: Int) = repeat(n) {
        // 50 ms per tick gives 20 ticks a second. If both ticks take 12 ms, the wait is 38 ms. A
        // slow tick gets no wait, and later ticks do not catch up.
        val next = System.nanoTime() + 50_000_000L
        server.tick(1)
        game.tick()
        val wait = (next - System.nanoTime()) / 1_000_000L
        if (wait > 0) Thread.sleep(wait)
    }

    fun run(line: String) {
        if (line.isBlank() || line.trimStart().startsWith("#")) return
        val words = line.trim().split(Regex("\\s+"))
        // Everything after the first space, with inner spacing kept, or "" when the line has one
        // word. Used by type, chat and commands.
        val rest = line.trim().substringAfter(' ', "")
        // A missing or non-numeric word throws. main prints the error and goes on to the next
        // line.
        fun num(i: Int) = words[i].toDouble()
        when (words[0]) {
            "join" -> join(words[1])
            "op" -> player!!.setOperator(true)
            "block" -> game.placeBlock(num(1).toInt(), num(2).toInt(), num(3).toInt())
            "look" -> {
                game.placePlayer(num(1), num(2), num(3), num(4).toFloat(), num(5).toFloat())
                // Only the position reaches the server. Yaw and pitch are for the game alone.
                player?.let { server.move(it, num(1), num(2), num(3)) }
            }
            "tick" -> tick(words[1].toInt())
            "key" -> withModifiers(words[1]) { game.tapKey(it) }
            "hold" -> withModifiers(words[1]) { game.pressKey(it) }
            "release" -> game.releaseKey(key(words[1].substringAfterLast('+')))
            "click" -> {
                game.moveMouse(num(1), num(2))
                // The button is an optional fourth word, left by default.
                val b = button(words.getOrNull(3))
                game.pressMouse(b); game.releaseMouse(b)
            }
            "drag" -> {
                val b = button(words.getOrNull(5))
                game.moveMouse(num(1), num(2))
                game.pressMouse(b)
                val steps = 8
                // Eight even steps end exactly on the target. From (0, 0) to (80, 40) each step
                // moves 10 by 5.
                for (s in 1..steps) game.moveMouse(num(1) + (num(3) - num(1)) * s / steps, num(2) + (num(4) - num(2)) * s / steps)
                game.releaseMouse(b)
            }
            "scroll" -> { game.moveMouse(num(1), num(2)); game.scroll(num(3)) }
            "type" -> game.type(rest)
            "use" -> game.rightClick()
            "place" -> game.placeAtCrosshair(MinecraftHost.block("paintblocks:canvas") as class_2248)
            "chat" -> game.sendChat(rest)
            "server" -> server.dispatch(server.console(), rest)
            "command" -> server.dispatch(player!!, rest)
            "screenshot" -> {
                val file = File(frames, rest).absoluteFile
                file.parentFile.mkdirs()
                FrameRenderer.saveFrame(game.client, file)
                out("[frame] $file")
            }
            else -> out("unknown line: $line")
        }
        // After every line, so each message is printed right under the line that caused it.
        printNew()
    }

    /** Leaves the world and stops the plugin, so both save. */
    fun stop() {
        // The tick after leave is what writes the world's save.
        game.leave()
        game.tick()
        player?.let { server.quit(it) }
        server.disablePlugins()
        printNew()
    }

    private fun printNew() {
        if (game.client.field_1724 != null) {
            // The counters mark how much was already printed, so each message shows once.
            game.chat().drop(seenChat).forEach { out("[chat] $it") }
            game.actionBar().drop(seenActionBar).forEach { out("[action bar] $it") }
            seenChat = game.chat().size
            seenActionBar = game.actionBar().size
        }
    }

    /** "ctrl+shift+Z": Ctrl and Shift are held around the key. */
    private fun withModifiers(spec: String, action: (Int) -> Unit) {
        val parts = spec.split('+')
        // Any modifier word but ctrl counts as Shift: "alt+X" holds Shift.
        val mods = parts.dropLast(1).map { if (it.equals("ctrl", true)) GLFW.GLFW_KEY_LEFT_CONTROL else GLFW.GLFW_KEY_LEFT_SHIFT }
        mods.forEach { game.pressKey(it) }
        action(key(parts.last()))
        // Released in the reverse order of pressing.
        mods.reversed().forEach { game.releaseKey(it) }
    }

    /**
     * "b" gives GLFW_KEY_B, "space" GLFW_KEY_SPACE. An unknown name throws NoSuchFieldException.
     */
    private fun key(name: String) = GLFW::class.java.getField("GLFW_KEY_" + name.uppercase()).getInt(null)

    private fun button(name: String?) = when (name) {
        // GLFW's mouse button numbers: 0 left, 1 right, 2 middle.
        null, "left" -> 0
        "right" -> 1
        "middle" -> 2
        else -> error("unknown button $name")
    }
}

/** Reads one line at a time from standard input; the run directory is the first argument (default run/). */
fun main(args: Array<String>) {
    // Set before anything can start AWT.
    System.setProperty("java.awt.headless", "true")
    // The mod's log lines at INFO, also under Maven's own logger when run by exec:java -q.
    System.setProperty("org.slf4j.simpleLogger.log.paintblocks", "info")
    val example = Example(File(args.getOrElse(0) { "run" }))
    generateSequence(::readLine).forEach { line ->
        println("> $line")
        // A failing line is reported and reading continues. Only the end of input stops the loop.
        runCatching { example.run(line) }.onFailure { println("error: $it") }
    }
    example.stop()
}
