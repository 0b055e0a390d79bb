// Stand-in for the game server's API, which no registry serves: only what the plug-in calls.
package com.hypixel.hytale.server.core.event.events.player;

public class DrainPlayerFromWorldEvent {
}
