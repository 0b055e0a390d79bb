// Stand-in for the game server's API, which no registry serves: only what the plug-in calls.
package com.hypixel.hytale.server.core.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class EventRegistry {

    private final List<Consumer<Object>> listeners = new CopyOnWriteArrayList<>();

    public <E> void registerGlobal(Class<E> type, Consumer<E> listener) {
        listeners.add(event -> {
            if (type.isInstance(event)) listener.accept(type.cast(event));
        });
    }

    /** Fires the event to each listener registered for its type. */
    public void dispatch(Object event) { listeners.forEach(listener -> listener.accept(event)); }
}
