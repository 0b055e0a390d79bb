// Stand-in for the game server's API, which no registry serves: only what the plug-in calls.
package com.hypixel.hytale.server.core.event.events.player;

import com.hypixel.hytale.server.core.universe.world.World;

public class AddPlayerToWorldEvent {

    private final World world;

    public AddPlayerToWorldEvent(World world) { this.world = world; }

    public World getWorld() { return world; }
}
