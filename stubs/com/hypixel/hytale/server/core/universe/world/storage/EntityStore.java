// Stand-in for the game server's API, which no registry serves: only what the plug-in calls.
package com.hypixel.hytale.server.core.universe.world.storage;

import com.hypixel.hytale.component.Store;

public class EntityStore {

    private final Store<EntityStore> store = new Store<>();

    public Store<EntityStore> getStore() { return store; }
}
