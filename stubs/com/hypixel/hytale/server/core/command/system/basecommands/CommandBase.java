// Stand-in for the game server's API, which no registry serves: only what the plug-in calls.
package com.hypixel.hytale.server.core.command.system.basecommands;

import com.hypixel.hytale.server.core.command.system.CommandContext;

import javax.annotation.Nonnull;

public abstract class CommandBase {

    private final String name;

    protected CommandBase(String name, String description, boolean flag) { this.name = name; }

    public String getName() { return name; }

    /** The stand-in hands the whole typed line to the command, so extra arguments always pass. */
    protected void setAllowsExtraArguments(boolean allowsExtraArguments) { }

    protected abstract void executeSync(@Nonnull CommandContext context);

    public void execute(CommandContext context) { executeSync(context); }
}
