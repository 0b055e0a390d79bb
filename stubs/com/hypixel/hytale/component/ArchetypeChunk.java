// Stand-in for the game server's API, which no registry serves: only what the plug-in calls.
package com.hypixel.hytale.component;

import java.util.List;

/** Entities of one archetype (one set of component types) that a query matched. */
public class ArchetypeChunk<E> {

    private final List<Ref<E>> refs;

    ArchetypeChunk(List<Ref<E>> refs) { this.refs = refs; }

    public int size() { return refs.size(); }

    public Ref<E> getReferenceTo(int index) { return refs.get(index); }
}
