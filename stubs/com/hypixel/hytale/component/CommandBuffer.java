// Stand-in for the game server's API, which no registry serves: only what the plug-in calls.
package com.hypixel.hytale.component;

import java.util.ArrayList;
import java.util.List;

/** Collects removals made during an iteration; the store applies them once it is over. */
public class CommandBuffer<E> {

    final List<Ref<E>> removed = new ArrayList<>();

    public void tryRemoveEntity(Ref<E> ref, RemoveReason reason) { removed.add(ref); }
}
