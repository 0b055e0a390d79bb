// Stand-in for the game server's API, which no registry serves: only what the plug-in calls.
package com.hypixel.hytale.server.core.universe.world;

import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.function.Consumer;

/** A world whose chat lines go to the given consumer. */
public class World {

    private final EntityStore entityStore = new EntityStore();
    private final Consumer<Message> chat;
    private volatile boolean alive = true;

    public World(Consumer<Message> chat) { this.chat = chat; }

    public boolean isAlive() { return alive; }

    public void stop() { alive = false; }

    /** Runs the task at once, one task at a time, as the world's own thread would. */
    public synchronized void execute(Runnable task) { task.run(); }

    public void sendMessage(Message message) { chat.accept(message); }

    public EntityStore getEntityStore() { return entityStore; }
}
