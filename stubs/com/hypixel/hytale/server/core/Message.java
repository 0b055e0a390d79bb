// Stand-in for the game server's API, which no registry serves: only what the plug-in calls.
package com.hypixel.hytale.server.core;

import java.awt.Color;

/** A chat line; its text reads as its parts in order. Colour and bold are not drawn here. */
public class Message {

    private final String text;

    private Message(String text) { this.text = text; }

    public static Message raw(String text) { return new Message(text); }

    public static Message join(Message... parts) {
        StringBuilder text = new StringBuilder();
        for (Message part : parts) text.append(part.text);
        return new Message(text.toString());
    }

    public Message insert(String text) { return new Message(this.text + text); }

    public Message color(Color color) { return this; }

    public Message bold(boolean bold) { return this; }

    @Override
    public String toString() { return text; }
}
