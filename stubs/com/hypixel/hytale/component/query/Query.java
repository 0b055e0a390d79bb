// Stand-in for the game server's API, which no registry serves: only what the plug-in calls.
package com.hypixel.hytale.component.query;

import com.hypixel.hytale.component.ComponentType;

import java.util.List;
import java.util.Set;

public class Query<E> {

    private final List<ComponentType<E, ?>> types;

    private Query(List<ComponentType<E, ?>> types) { this.types = types; }

    /** Matches the entities that hold all of the given types. */
    @SafeVarargs
    public static <E> Query<E> and(ComponentType<E, ?>... types) { return new Query<>(List.of(types)); }

    public boolean test(Set<ComponentType<E, ?>> held) { return held.containsAll(types); }
}
