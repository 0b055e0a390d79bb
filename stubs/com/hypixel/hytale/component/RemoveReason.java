// Stand-in for the game server's API, which no registry serves: only what the plug-in calls.
package com.hypixel.hytale.component;

public enum RemoveReason {
    REMOVE
}
