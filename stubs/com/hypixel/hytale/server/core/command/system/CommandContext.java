// Stand-in for the game server's API, which no registry serves: only what the plug-in calls.
package com.hypixel.hytale.server.core.command.system;

import com.hypixel.hytale.server.core.Message;

public class CommandContext {

    private final String inputString;
    private final CommandSender sender;

    public CommandContext(String inputString, CommandSender sender) {
        this.inputString = inputString;
        this.sender = sender;
    }

    public String getInputString() { return inputString; }

    public CommandSender sender() { return sender; }

    public void sendMessage(Message message) { sender.sendMessage(message); }
}
