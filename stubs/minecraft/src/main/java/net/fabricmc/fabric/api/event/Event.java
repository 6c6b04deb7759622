// Stand-in for Fabric API's net.fabricmc.fabric.api.event.Event: listeners registered in order; the
// host calls them through listeners().
package net.fabricmc.fabric.api.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Event<T> {
    private final List<T> listeners = new CopyOnWriteArrayList<>();

    public void register(T listener) {
        if (listener == null) throw new NullPointerException("listener");
        listeners.add(listener);
    }

    /** Host side: the registered listeners, in registration order. */
    public List<T> listeners() { return List.copyOf(listeners); }
}
