// Stand-in for the game server's API, which no registry serves: only what the plug-in calls.
package com.hypixel.hytale.server.core.command.system;

import com.hypixel.hytale.server.core.Message;

import java.util.Set;
import java.util.function.Consumer;

/** A player at the console: holds its permissions, and shows replies through the given consumer. */
public class CommandSender {

    private final Consumer<Message> replies;
    private final Set<String> permissions;

    public CommandSender(Consumer<Message> replies, String... permissions) {
        this.replies = replies;
        this.permissions = Set.of(permissions);
    }

    public boolean hasPermission(String permission) { return permissions.contains(permission); }

    public void sendMessage(Message message) { replies.accept(message); }
}
