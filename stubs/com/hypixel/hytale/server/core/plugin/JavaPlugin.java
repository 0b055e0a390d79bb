// Stand-in for the game server's API, which no registry serves: only what the plug-in calls.
package com.hypixel.hytale.server.core.plugin;

import com.hypixel.hytale.server.core.command.system.CommandRegistry;
import com.hypixel.hytale.server.core.event.EventRegistry;
import com.hypixel.hytale.server.core.task.TaskRegistry;

import javax.annotation.Nonnull;

/** The server builds a plug-in from its init, then calls setup(), start() and at the end shutdown(). */
public abstract class JavaPlugin {

    private final CommandRegistry commandRegistry = new CommandRegistry();
    private final EventRegistry eventRegistry = new EventRegistry();
    private final TaskRegistry taskRegistry = new TaskRegistry();

    protected JavaPlugin(@Nonnull JavaPluginInit init) { }

    protected void setup() { }

    protected void start() { }

    protected void shutdown() { }

    public CommandRegistry getCommandRegistry() { return commandRegistry; }

    public EventRegistry getEventRegistry() { return eventRegistry; }

    public TaskRegistry getTaskRegistry() { return taskRegistry; }
}
