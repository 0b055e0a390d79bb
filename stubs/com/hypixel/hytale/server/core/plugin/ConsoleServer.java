// Stand-in for the game server, which is not rebuilt here: a console host that loads the plug-in
// named by manifest.json, gives it one world with one player, and runs the player's typed commands.
package com.hypixel.hytale.server.core.plugin;

import com.google.gson.JsonParser;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.server.core.command.system.CommandSender;
import com.hypixel.hytale.server.core.event.EventRegistry;
import com.hypixel.hytale.server.core.event.events.player.AddPlayerToWorldEvent;
import com.hypixel.hytale.server.core.event.events.player.DrainPlayerFromWorldEvent;
import com.hypixel.hytale.server.core.event.events.player.PlayerConnectEvent;
import com.hypixel.hytale.server.core.event.events.player.PlayerDisconnectEvent;
import com.hypixel.hytale.server.core.modules.entity.item.ItemComponent;
import com.hypixel.hytale.server.core.modules.entity.item.ItemPhysicsComponent;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

public class ConsoleServer {

    /** The arguments are the permissions that the player holds, such as clearity.op. */
    public static void main(String[] args) throws Exception {
        String main;
        try (Reader manifest = new InputStreamReader(ConsoleServer.class.getResourceAsStream("/manifest.json"), StandardCharsets.UTF_8)) {
            main = JsonParser.parseReader(manifest).getAsJsonObject().get("Main").getAsString();
        }
        JavaPlugin plugin = (JavaPlugin) Class.forName(main).getConstructor(JavaPluginInit.class).newInstance(new JavaPluginInit());
        plugin.setup();
        plugin.start();

        World world = new World(message -> System.out.println("[chat] " + message));
        Store<EntityStore> store = world.getEntityStore().getStore();
        store.onRemove(ref -> System.out.println("[removed] " + ref));
        for (int i = 1; i <= 3; i++) {
            store.addEntity("dropped item " + i, ItemComponent.getComponentType(), ItemPhysicsComponent.getComponentType());
        }
        store.addEntity("item without physics", ItemComponent.getComponentType());
        System.out.println("[entities] " + store.getEntities());

        EventRegistry events = plugin.getEventRegistry();
        events.dispatch(new PlayerConnectEvent(world));
        events.dispatch(new AddPlayerToWorldEvent(world));
        CommandSender player = new CommandSender(message -> System.out.println("[reply] " + message), args);

        BufferedReader console = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = console.readLine()) != null; ) {
            if (line.startsWith("/")) plugin.getCommandRegistry().dispatch(player, line);
        }

        events.dispatch(new DrainPlayerFromWorldEvent());
        events.dispatch(new PlayerDisconnectEvent());
        plugin.shutdown();
        System.out.println("[entities] " + store.getEntities());
    }
}
