/*
 * Tests a plug-in that clears dropped items, meaning entities that hold both an item and an
 * item-physics component, from the worlds it tracks, either on a repeating countdown or when a
 * player types /clearity now. Before each test a fresh world gets two dropped items and one item
 * without physics. The plug-in is then set up and started, and a connect event makes it track that
 * world. Typed commands go through the plug-in's command registry, with their replies collected in
 * one list and world chat in another. Tests of the countdown poll the chat, because those lines
 * arrive asynchronously.
 */
package com.zalvifen.hytale.plugins;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.server.core.command.system.CommandSender;
import com.hypixel.hytale.server.core.event.events.player.AddPlayerToWorldEvent;
import com.hypixel.hytale.server.core.event.events.player.DrainPlayerFromWorldEvent;
import com.hypixel.hytale.server.core.event.events.player.PlayerConnectEvent;
import com.hypixel.hytale.server.core.event.events.player.PlayerDisconnectEvent;
import com.hypixel.hytale.server.core.modules.entity.item.ItemComponent;
import com.hypixel.hytale.server.core.modules.entity.item.ItemPhysicsComponent;
import com.hypixel.hytale.server.core.plugin.JavaPluginInit;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ClearityPluginTest {

    /**
     * The full usage line, which the plug-in replies with when it does not recognise the
     * subcommand.
     */
    private static final String USAGE = "Usage: /clearity info | /clearity now | /clearity timeout <duration>";

    private final ClearityPlugin plugin = new ClearityPlugin(new JavaPluginInit());
    /**
     * Copy-on-write lists let timed jobs append lines while the test thread reads or polls the
     * same list.
     */
    private final List<String> replies = new CopyOnWriteArrayList<>();
    private final List<String> chat = new CopyOnWriteArrayList<>();
    private final World world = new World(message -> chat.add(message.toString()));
    private final Store<EntityStore> store = world.getEntityStore().getStore();
    /**
     * The entity that has an item but no physics, which every clear must leave in place.
     */
    private Ref<EntityStore> notDropped;

    @BeforeEach
    void startWithPlayerInWorld() {
        notDropped = addEntities(store);
        plugin.setup();
        plugin.start();
        // The connect event is how this world becomes tracked, so the clear and countdown lines
        // reach the chat list.
        plugin.getEventRegistry().dispatch(new PlayerConnectEvent(world));
    }

    @AfterEach
    void shutdown() {
        // This must tolerate a second call, because shutdownStopsCountdown has already shut the
        // plug-in down by the time this runs.
        plugin.shutdown();
    }

    /** Adds two dropped items and returns a third entity that holds an item but no item physics. */
    private static Ref<EntityStore> addEntities(Store<EntityStore> store) {
        store.addEntity("dropped", ItemComponent.getComponentType(), ItemPhysicsComponent.getComponentType());
        store.addEntity("dropped", ItemComponent.getComponentType(), ItemPhysicsComponent.getComponentType());
        return store.addEntity("held", ItemComponent.getComponentType());
    }

    /**
     * Clears the shared reply list first, so it holds only this command's replies. Passing no
     * permissions gives a sender without any. The live list is returned, so read it before typing
     * the next command.
     */
    private List<String> type(String line, String... permissions) {
        replies.clear();
        plugin.getCommandRegistry().dispatch(new CommandSender(message -> replies.add(message.toString()), permissions), line);
        return replies;
    }

    /**
     * Polls every 50 ms for up to 5 seconds, then asserts once, with a message that lists every
     * line received.
     */
    private static void awaitLine(List<String> lines, String line) throws InterruptedException {
        for (long deadline = System.currentTimeMillis() + 5000; !lines.contains(line) && System.currentTimeMillis() < deadline; ) {
            Thread.sleep(50);
        }
        assertTrue(lines.contains(line), () -> lines + " lacks " + line);
    }

    // ----------------------------
    // /clearity
    // ----------------------------

    @Test
    void infoAndBareCommandShowTimeToNextClear() {
        // "/Clearity" with no subcommand checks two things: the command name matches regardless of
        // case, and the bare command answers the same as info.
        for (String line : List.of("/clearity info", "/Clearity")) {
            List<String> info = type(line);
            assertEquals(2, info.size());
            assertTrue(info.get(0).matches("Next clear in \\d+m \\d+s"), info.get(0));
            assertEquals("Use /clearity now to clear immediately.", info.get(1));
        }
    }

    @Test
    void nowClearsDroppedItemsOnly() {
        assertEquals(List.of("Triggered Clearity."), type("/clearity now", "clearity.op"));
        assertEquals(List.of("[Clearity] Clearing dropped items now..."), chat);
        // Of the three entities, only the one without item physics is left.
        assertEquals(List.of(notDropped), store.getEntities());
    }

    @Test
    void nowWithoutPermissionIsRefused() {
        assertEquals(List.of("You do not have permission to use this command."), type("/clearity now"));
        // Without clearity.op nothing is removed and nothing is announced.
        assertEquals(3, store.getEntities().size());
        assertEquals(List.of(), chat);
    }

    @Test
    void timeoutSetsCountdown() {
        // 1h30min is 90 minutes, so info shows "90m 0s", or "89m 59s" if a tick falls between the
        // two commands.
        assertEquals(List.of("Clear interval set to 1h30min"), type("/clearity timeout 1h30min", "clearity.op"));
        String info = type("/clearity info").get(0);
        assertTrue(info.equals("Next clear in 90m 0s") || info.equals("Next clear in 89m 59s"), info);
    }

    @Test
    void timeoutRejectsBadZeroAndMissingDurations() {
        // Each is rejected: "5m" has a unit these tests never accept (min is), "1h30" ends with a
        // number that has no unit, "abc" is not a duration, and "0h" gives zero.
        for (String duration : List.of("abc", "5m", "1h30", "0h")) {
            assertEquals(List.of("Invalid duration format."), type("/clearity timeout " + duration, "clearity.op"));
        }
        // With no argument, the reply is the timeout usage, not the full USAGE line.
        assertEquals(List.of("Usage: /clearity timeout <duration>"), type("/clearity timeout", "clearity.op"));
    }

    @Test
    void unknownSubcommandShowsUsage() {
        // An unknown subcommand needs no permission to get the usage reply.
        assertEquals(List.of(USAGE), type("/clearity reset"));
    }

    // ----------------------------
    // Timed jobs
    // ----------------------------

    @Test
    void countdownAnnouncesMinutesAndSeconds() throws InterruptedException {
        // 1min1sec is 61 seconds, so one tick later 60 seconds remain, which is announced in
        // minutes.
        type("/clearity timeout 1min1sec", "clearity.op");
        awaitLine(chat, "[Clearity] 1 minutes left...");
        // Setting a new timeout restarts the countdown at 31, so the next tick announces 30 in
        // seconds.
        type("/clearity timeout 31sec", "clearity.op");
        awaitLine(chat, "[Clearity] 30 sec...");
    }

    @Test
    void clearsEveryTrackedWorldAtZeroAndStartsAgain() throws InterruptedException {
        List<String> otherChat = new CopyOnWriteArrayList<>();
        World other = new World(message -> otherChat.add(message.toString()));
        Ref<EntityStore> otherKept = addEntities(other.getEntityStore().getStore());
        // Adding a player to a second world makes the plug-in track that world as well.
        plugin.getEventRegistry().dispatch(new AddPlayerToWorldEvent(other));

        type("/clearity timeout 3sec", "clearity.op");
        awaitLine(chat, "[Clearity] Dropped items cleared.");
        awaitLine(otherChat, "[Clearity] Dropped items cleared.");
        // With a 3-second interval, no line is announced for 3. Only 2, 1, the clear and its
        // result appear, in that order.
        assertEquals(List.of("[Clearity] 2 sec...", "[Clearity] 1 sec...", "[Clearity] Clearing dropped items...",
                "[Clearity] Dropped items cleared."), chat);
        assertEquals(List.of(notDropped), store.getEntities());
        assertEquals(List.of(otherKept), other.getEntityStore().getStore().getEntities());
        // After the clear the countdown starts again at 3, so at least 2 seconds are still left
        // when this runs.
        assertTrue(plugin.getSecondsRemaining() >= 2, "countdown restarts at the interval");
    }

    @Test
    void stoppedWorldIsDroppedWhenPlayersLeave() {
        List<String> otherChat = new CopyOnWriteArrayList<>();
        World other = new World(message -> otherChat.add(message.toString()));
        plugin.getEventRegistry().dispatch(new AddPlayerToWorldEvent(other));
        type("/clearity now", "clearity.op");
        assertEquals(List.of("[Clearity] Clearing dropped items now..."), otherChat);

        // Once the world is stopped and the player leaves, the plug-in stops tracking it. The
        // second "now" then reaches only the main world, giving one line in the other chat and two
        // in the main chat.
        other.stop();
        plugin.getEventRegistry().dispatch(new DrainPlayerFromWorldEvent());
        plugin.getEventRegistry().dispatch(new PlayerDisconnectEvent());
        type("/clearity now", "clearity.op");
        assertEquals(1, otherChat.size());
        assertEquals(2, chat.size());
    }

    @Test
    void shutdownStopsCountdown() throws InterruptedException {
        type("/clearity timeout 5sec", "clearity.op");
        plugin.shutdown();
        long remaining = plugin.getSecondsRemaining();
        int lines = chat.size();
        // 1.5 s allows at least one one-second tick that would have changed the countdown or the
        // chat.
        Thread.sleep(1500);
        assertEquals(remaining, plugin.getSecondsRemaining());
        assertEquals(lines, chat.size());
    }

    @Test
    void setClearIntervalKeepsIntervalOnUnknownUnit() {
        // 1h30min is 5400 seconds; the bound allows one second of slack.
        plugin.setClearInterval("1h30min");
        assertTrue(plugin.getSecondsRemaining() >= 5399, () -> "was " + plugin.getSecondsRemaining());
        // An unknown unit leaves the interval unchanged, with no reply, since this bypasses the
        // command.
        plugin.setClearInterval("5x");
        assertTrue(plugin.getSecondsRemaining() >= 5398, () -> "was " + plugin.getSecondsRemaining());
    }
}
