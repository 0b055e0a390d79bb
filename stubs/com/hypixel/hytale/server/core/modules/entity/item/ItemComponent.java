// Stand-in for the game server's API, which no registry serves: only what the plug-in calls.
package com.hypixel.hytale.server.core.modules.entity.item;

import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

public class ItemComponent {

    private static final ComponentType<EntityStore, ItemComponent> TYPE = new ComponentType<>();

    public static ComponentType<EntityStore, ItemComponent> getComponentType() { return TYPE; }
}
