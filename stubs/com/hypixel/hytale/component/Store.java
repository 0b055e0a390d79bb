// Stand-in for the game server's API, which no registry serves: only what the plug-in calls.
package com.hypixel.hytale.component;

import com.hypixel.hytale.component.query.Query;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

/** A world's entities, each with its set of component types. */
public class Store<E> {

    private final Map<Ref<E>, Set<ComponentType<E, ?>>> entities = new LinkedHashMap<>();
    private Consumer<Ref<E>> removeListener = ref -> { };

    @SafeVarargs
    public final synchronized Ref<E> addEntity(String name, ComponentType<E, ?>... types) {
        Ref<E> ref = new Ref<>(name);
        entities.put(ref, Set.of(types));
        return ref;
    }

    public synchronized List<Ref<E>> getEntities() { return new ArrayList<>(entities.keySet()); }

    public void onRemove(Consumer<Ref<E>> listener) { removeListener = listener; }

    /** Hands each archetype's matching entities to the consumer, then applies the buffer's removals. */
    public synchronized void forEachChunk(Query<E> query, BiConsumer<ArchetypeChunk<E>, CommandBuffer<E>> consumer) {
        Map<Set<ComponentType<E, ?>>, List<Ref<E>>> chunks = new LinkedHashMap<>();
        entities.forEach((ref, types) -> {
            if (query.test(types)) chunks.computeIfAbsent(types, t -> new ArrayList<>()).add(ref);
        });
        CommandBuffer<E> buffer = new CommandBuffer<>();
        chunks.values().forEach(refs -> consumer.accept(new ArchetypeChunk<>(refs), buffer));
        for (Ref<E> ref : buffer.removed) {
            if (entities.remove(ref) != null) removeListener.accept(ref);
        }
    }
}
