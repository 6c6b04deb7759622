// Host part of the Paper stand-in: the server console as a command sender. It has every permission; the
// messages sent to it are kept and logged.
package standin.paper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Logger;
import org.bukkit.command.CommandSender;

public class ConsoleSender implements CommandSender {
    private static final Logger LOG = Logger.getLogger("Console");
    private final List<String> messages = new CopyOnWriteArrayList<>();

    @Override
    public void sendMessage(String message) {
        messages.add(message);
        LOG.info(message);
    }

    @Override
    public boolean hasPermission(String permission) { return true; }

    /** Messages sent to the console, oldest first. */
    public List<String> messages() { return messages; }
}
