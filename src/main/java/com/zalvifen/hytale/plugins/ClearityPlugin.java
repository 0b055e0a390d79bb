/*
 * Runs a one-second countdown on a daemon scheduler thread. When the countdown reaches zero, it
 * removes entities carrying both the item and item-physics components in the worlds it has seen
 * players in, then restarts the countdown. Player event listeners fill and prune the shared world
 * set that both broadcasting and clearing iterate. At fixed minute and second marks, tickOnce
 * broadcasts a countdown message to each tracked world. The command can read the remaining
 * seconds, force an immediate clear, or change the interval, which stops and restarts the
 * scheduler; start and shutdown bracket the scheduler's lifetime.
 */
package com.zalvifen.hytale.plugins;

import com.hypixel.hytale.component.ArchetypeChunk;
import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.RemoveReason;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.component.query.Query;
import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.event.events.player.AddPlayerToWorldEvent;
import com.hypixel.hytale.server.core.event.events.player.DrainPlayerFromWorldEvent;
import com.hypixel.hytale.server.core.event.events.player.PlayerConnectEvent;
import com.hypixel.hytale.server.core.event.events.player.PlayerDisconnectEvent;
import com.hypixel.hytale.server.core.modules.entity.item.ItemComponent;
import com.hypixel.hytale.server.core.modules.entity.item.ItemPhysicsComponent;
import com.hypixel.hytale.server.core.plugin.JavaPlugin;
import com.hypixel.hytale.server.core.plugin.JavaPluginInit;
import com.hypixel.hytale.server.core.task.TaskRegistration;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;
import com.zalvifen.hytale.plugins.commands.ClearityCommand;

import java.awt.Color;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nonnull;

public class ClearityPlugin extends JavaPlugin {

    // Clear interval
    private static long CLEAR_INTERVAL_SECONDS = 3600L; // default 1 hour

    /**
     * Worlds where a player has connected or been added; a concurrent set because event listeners
     * add to it while the scheduler thread iterates it. Entries leave only when pruned as null or
     * no longer alive, not when the last player leaves.
     */
    private final Set<World> trackedWorlds = ConcurrentHashMap.newKeySet();

    private ScheduledExecutorService scheduler;
    private TaskRegistration scheduledTaskRegistration;
    private ScheduledFuture<?> scheduledFuture;

    /**
     * Keeps startScheduler from creating a second executor, and lets a tick that is already queued
     * skip its work once stopScheduler has cleared the flag.
     */
    private final AtomicBoolean running = new AtomicBoolean(false);
    /**
     * Seconds until the next clear; volatile because the scheduler thread writes it while command
     * handling reads it through getSecondsRemaining.
     */
    private volatile long secondsRemaining = CLEAR_INTERVAL_SECONDS;

    public ClearityPlugin(@Nonnull JavaPluginInit init) {
        super(init);
    }

    @Override
    protected void setup() {
        // Register command
        this.getCommandRegistry().registerCommand(new ClearityCommand(this));

        // Keep track of worlds so we can broadcast and clear items
        getEventRegistry().registerGlobal(PlayerConnectEvent.class, this::onPlayerConnect);
        getEventRegistry().registerGlobal(PlayerDisconnectEvent.class, this::onPlayerDisconnect);
        getEventRegistry().registerGlobal(AddPlayerToWorldEvent.class, this::onAddPlayerToWorld);
        getEventRegistry().registerGlobal(DrainPlayerFromWorldEvent.class, this::onDrainPlayerFromWorld);
    }

    @Override
    protected void start() {
        startScheduler();
    }

    @Override
    protected void shutdown() {
        stopScheduler();
    }

    /**
     * Clears at once from the caller's thread while the scheduler keeps ticking. Resetting the
     * counter afterwards puts the next timed clear a full interval away.
     */
    public void triggerClearNow() {
        broadcast(prefix().insert(" Clearing dropped items now...").color(Color.YELLOW));
        clearDroppedItems();
        // Reset countdown to full interval
        secondsRemaining = CLEAR_INTERVAL_SECONDS;
    }

    public long getSecondsRemaining() { return secondsRemaining; }

    /**
     * The value goes into the static interval, so the reset that tickOnce does after each clear
     * picks it up too. Stopping first matters: startScheduler returns early while running is still
     * true, so without stopScheduler the old executor would keep going.
     */
    public void setClearInterval(long intervalSeconds) {
        CLEAR_INTERVAL_SECONDS = intervalSeconds;
        secondsRemaining = CLEAR_INTERVAL_SECONDS;

        // Restart scheduler so it uses the new interval
        stopScheduler();
        startScheduler();
    }

    /**
     * Applies the parsed interval only when parsing does not report -1; otherwise the current
     * interval is left as it is.
     */
    public void setClearInterval(String duration) {
        long intervalSeconds = parseDuration(duration);
        if (intervalSeconds != -1) {
            setClearInterval(intervalSeconds);
        }
    }

    /**
     * Splits at each boundary between a digit and a non-digit, then reads the pieces as
     * number/unit pairs. Example: 1h30min becomes 1, h, 30, min, giving 3600 + 1800 = 5400. Units
     * must be exactly d, h, min or sec; any other unit, such as m or s, returns -1 immediately.
     */
    private long parseDuration(String duration) {
        long totalSeconds = 0;
        String[] parts = duration.split("(?<=\\d)(?=\\D)|(?=\\d)(?<=\\D)");
        for (int i = 0; i < parts.length; i += 2) {
            int value = Integer.parseInt(parts[i]);
            String unit = parts[i + 1].toLowerCase();
            switch (unit) {
                case "d":
                    totalSeconds += value * 24 * 60 * 60;
                    break;
                case "h":
                    totalSeconds += value * 60 * 60;
                    break;
                case "min":
                    totalSeconds += value * 60;
                    break;
                case "sec":
                    totalSeconds += value;
                    break;
                default:
                    return -1;
            }
        }
        return totalSeconds;
    }

    // ----------------------------
    // Event listeners
    // ----------------------------

    private void onPlayerConnect(PlayerConnectEvent event) {
        trackedWorlds.add(event.getWorld());
    }

    /**
     * Disconnect and drain events only prune dead worlds; a live world stays tracked even after
     * every player has left it.
     */
    private void onPlayerDisconnect(PlayerDisconnectEvent event) {
        cleanupWorldSet();
    }

    private void onAddPlayerToWorld(AddPlayerToWorldEvent event) {
        trackedWorlds.add(event.getWorld());
    }

    private void onDrainPlayerFromWorld(DrainPlayerFromWorldEvent event) {
        cleanupWorldSet();
    }

    private void cleanupWorldSet() {
        trackedWorlds.removeIf(w -> w == null || !w.isAlive());
    }

    // ----------------------------
    // Scheduler
    // ----------------------------

    private void startScheduler() {
        // Only the caller that flips running from false to true continues, so a repeated start
        // leaves the current scheduler in place.
        if (!running.compareAndSet(false, true)) {
            return;
        }

        secondsRemaining = CLEAR_INTERVAL_SECONDS;

        // A daemon thread, so the countdown alone does not keep the JVM running.
        this.scheduler = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "ClearityScheduler");
            t.setDaemon(true);
            return t;
        });

        // The first tick comes after one second and then one follows every second, each taking one
        // second off the countdown.
        this.scheduledFuture = scheduler.scheduleAtFixedRate(() -> {
            if (!running.get()) {
                return;
            }
            tickOnce();
        }, 1L, 1L, TimeUnit.SECONDS);

        // The future is also registered with the plugin's task registry, cast to the Void-typed
        // future used for that call.
        @SuppressWarnings("unchecked")
        ScheduledFuture<Void> future = (ScheduledFuture<Void>) this.scheduledFuture;
        this.scheduledTaskRegistration = getTaskRegistry().registerTask(future);
    }

    /**
     * Each step checks for null first, so calling this when nothing is running only clears the
     * flag. Cancelling with false lets a tick already in progress finish before shutdownNow stops
     * the executor.
     */
    private void stopScheduler() {
        running.set(false);

        if (this.scheduledFuture != null) {
            this.scheduledFuture.cancel(false);
            this.scheduledFuture = null;
        }

        if (this.scheduledTaskRegistration != null) {
            this.scheduledTaskRegistration.getTask().cancel(false);
            this.scheduledTaskRegistration = null;
        }

        if (this.scheduler != null) {
            this.scheduler.shutdownNow();
            this.scheduler = null;
        }
    }

    /**
     * Decrements the counter and clamps it at zero, then picks at most one message per tick from
     * the else-if chain. Example with a 3600-second interval: messages go out at 1800 remaining
     * (30 minutes), then at 15, 10, 5, 3, 2 and 1 minutes, at 30 seconds, and at each second from
     * 10 down to 1. At 0 the items are cleared and the counter returns to the full interval.
     */
    private void tickOnce() {
        long remaining = secondsRemaining;
        remaining -= 1;
        if (remaining < 0) remaining = 0;
        secondsRemaining = remaining;

        // Announcements / timeouts
        if (remaining == 30 * 60) {
            broadcast(timeLeftMinutes(30));
        } else if (remaining == 15 * 60) {
            broadcast(timeLeftMinutes(15));
        } else if (remaining == 10 * 60) {
            broadcast(timeLeftMinutes(10));
        } else if (remaining == 5 * 60) {
            broadcast(timeLeftMinutes(5));
        } else if (remaining == 3 * 60) {
            broadcast(timeLeftMinutes(3));
        } else if (remaining == 2 * 60) {
            broadcast(timeLeftMinutes(2));
        } else if (remaining == 60) {
            broadcast(timeLeftMinutes(1));
        } else if (remaining == 30) {
            broadcast(timeLeftSeconds(30));
        } else if (remaining <= 10 && remaining >= 1) {
            broadcast(timeLeftSeconds((int) remaining));
        } else if (remaining == 0) {
            broadcast(prefix().insert(" Clearing dropped items...").color(Color.YELLOW));
            clearDroppedItems();
            broadcast(prefix().insert(" Dropped items cleared.").color(Color.GREEN));
            secondsRemaining = CLEAR_INTERVAL_SECONDS;
        }
    }

    // ----------------------------
    // Mechanic: clear dropped items
    // ----------------------------

    private void clearDroppedItems() {
        // Drops dead worlds before the loop; the alive check inside the loop still catches a world
        // that dies in between.
        cleanupWorldSet();

        // Mutate world-owned state via world.execute().
        for (World world : trackedWorlds) {
            if (world == null || !world.isAlive()) {
                continue;
            }

            world.execute(() -> {
                Store<EntityStore> store = world.getEntityStore().getStore();

                ComponentType<EntityStore, ItemComponent> itemType = ItemComponent.getComponentType();
                ComponentType<EntityStore, ItemPhysicsComponent> physicsType = ItemPhysicsComponent.getComponentType();

                // Matches entities having both an item component and an item-physics component,
                // which is how dropped items are selected here.
                Query<EntityStore> query = Query.and(itemType, physicsType);

                store.forEachChunk(query, (ArchetypeChunk<EntityStore> chunk, CommandBuffer<EntityStore> buffer) -> {
                    int size = chunk.size();
                    for (int i = 0; i < size; i++) {
                        Ref<EntityStore> ref = chunk.getReferenceTo(i);
                        // Removal is requested through the command buffer rather than by changing
                        // the chunk while its rows are being walked.
                        buffer.tryRemoveEntity(ref, RemoveReason.REMOVE);
                    }
                });
            });
        }
    }

    // ----------------------------
    // Broadcasting
    // ----------------------------

    private void broadcast(Message message) {
        // Builds the message once and sends the same instance to every live tracked world, one
        // execute call per world.
        cleanupWorldSet();
        for (World world : trackedWorlds) {
            if (world == null || !world.isAlive()) {
                continue;
            }

            world.execute(() -> world.sendMessage(message));
        }
    }

    /**
     * The bracketed red Clearity tag; triggerClearNow and tickOnce append their text to it with
     * insert.
     */
    private Message prefix() {
        return Message.join(
                Message.raw("[").color(Color.DARK_GRAY),
                Message.raw("Clearity").color(Color.RED).bold(true),
                Message.raw("]").color(Color.DARK_GRAY)
        );
    }

    private Message timeLeftMinutes(int minutes) {
        return Message.join(
                prefix(),
                Message.raw(" ").color(Color.GRAY),
                Message.raw(String.valueOf(minutes)).color(Color.YELLOW).bold(true),
                Message.raw(" minutes left...").color(Color.GRAY)
        );
    }

    /**
     * Used for the 30-second mark and for each of the last ten seconds.
     */
    private Message timeLeftSeconds(int seconds) {
        return Message.join(
                prefix(),
                Message.raw(" ").color(Color.GRAY),
                Message.raw(String.valueOf(seconds)).color(Color.YELLOW).bold(true),
                Message.raw(" sec...").color(Color.GRAY)
        );
    }
}
