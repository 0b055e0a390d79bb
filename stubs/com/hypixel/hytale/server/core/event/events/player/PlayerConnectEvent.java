// Stand-in for the game server's API, which no registry serves: only what the plug-in calls.
package com.hypixel.hytale.server.core.event.events.player;

import com.hypixel.hytale.server.core.universe.world.World;

public class PlayerConnectEvent {

    private final World world;

    public PlayerConnectEvent(World world) { this.world = world; }

    public World getWorld() { return world; }
}
