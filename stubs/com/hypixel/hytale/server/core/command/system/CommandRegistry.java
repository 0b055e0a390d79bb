// Stand-in for the game server's API, which no registry serves: only what the plug-in calls.
package com.hypixel.hytale.server.core.command.system;

import com.hypixel.hytale.server.core.command.system.basecommands.CommandBase;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CommandRegistry {

    private final List<CommandBase> commands = new CopyOnWriteArrayList<>();

    public void registerCommand(CommandBase command) { commands.add(command); }

    /** Runs a typed line such as "/clearity now" on the command named by its first word, case aside. */
    public void dispatch(CommandSender sender, String line) {
        String name = line.replaceFirst("^/", "").trim().split("\\s+")[0];
        for (CommandBase command : commands) {
            if (command.getName().equalsIgnoreCase(name)) command.execute(new CommandContext(line, sender));
        }
    }
}
