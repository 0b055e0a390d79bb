// Stand-in for the game server's API, which no registry serves: only what the plug-in calls.
package com.hypixel.hytale.component;

/** One entity of a store, told apart by identity; the name is only for printing. */
public class Ref<E> {

    private final String name;

    public Ref(String name) { this.name = name; }

    @Override
    public String toString() { return name; }
}
