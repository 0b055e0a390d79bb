/*
 * Handles the clearity chat command by splitting the raw input on whitespace, treating the second
 * token as the subcommand, and dispatching to the plugin. The default, info, reports the remaining
 * countdown. The now and timeout subcommands require the clearity.op permission: now forces a
 * clear, and timeout parses a duration and sets a new interval.
 */
package com.zalvifen.hytale.plugins.commands;

import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.command.system.CommandContext;
import com.hypixel.hytale.server.core.command.system.basecommands.CommandBase;
import com.zalvifen.hytale.plugins.ClearityPlugin;

import java.awt.Color;
import java.util.Locale;

import javax.annotation.Nonnull;

public class ClearityCommand extends CommandBase {

    private final ClearityPlugin plugin;

    public ClearityCommand(ClearityPlugin plugin) {
        super("Clearity", "Clear dropped items on a timer", false);
        this.plugin = plugin;
        // Lets the subcommand and duration arrive as extra tokens, which executeSync then reads
        // from the raw input string.
        setAllowsExtraArguments(true);
    }

    @Override
    protected void executeSync(@Nonnull CommandContext context) {
        final String input = context.getInputString();
        // Input is lowercased and trimmed, so subcommands match regardless of case and blank input
        // yields no tokens.
        String normalized = input == null ? "" : input.toLowerCase(Locale.ROOT).trim();
        String[] parts = normalized.isEmpty() ? new String[0] : normalized.split("\\s+");

        // Token 0 is the command name itself: clearity timeout 2h gives sub timeout and duration
        // 2h. With no second token, the subcommand falls back to info.
        String sub = parts.length >= 2 ? parts[1] : "";
        if (sub.isEmpty()) {
            sub = "info";
        }

        if (sub.equals("info")) {
            sendInfo(context);
            return;
        }

        if (sub.equals("now")) {
            if (!context.sender().hasPermission("clearity.op")) {
                context.sendMessage(Message.raw("You do not have permission to use this command.").color(Color.RED));
                return;
            }
            plugin.triggerClearNow();
            context.sendMessage(Message.raw("Triggered Clearity.").color(Color.GREEN));
            return;
        }

        if (sub.equals("timeout")) {
            if (!context.sender().hasPermission("clearity.op")) {
                context.sendMessage(Message.raw("You do not have permission to use this command.").color(Color.RED));
                return;
            }

            if (parts.length < 3) {
                context.sendMessage(Message.raw("Usage: /clearity timeout <duration>").color(Color.GRAY));
                return;
            }

            String duration = parts[2];
            long newInterval = parseDuration(duration);
            // Rejects both a parse failure (-1) and a zero total such as 0sec, so only a positive
            // interval reaches the plugin.
            if (newInterval <= 0) {
                context.sendMessage(Message.raw("Invalid duration format.").color(Color.RED));
                return;
            }

            plugin.setClearInterval(newInterval);
            context.sendMessage(Message.raw("Clear interval set to " + duration).color(Color.GREEN));
            return;
        }

        context.sendMessage(Message.raw("Usage: /clearity info | /clearity now | /clearity timeout <duration>").color(Color.GRAY));
    }

    /**
     * Pairs numbers and units the same way as the plugin's parser, but a missing unit or a
     * non-number returns -1 instead of throwing. For example, 5 alone has no unit, and h5 fails
     * parseInt on h. The input arrives already lowercased.
     */
    private long parseDuration(String duration) {
        long totalSeconds = 0;
        String[] parts = duration.split("(?<=\\d)(?=\\D)|(?=\\d)(?<=\\D)");
        for (int i = 0; i < parts.length; i += 2) {
            try {
                int value = Integer.parseInt(parts[i]);
                String unit = parts[i + 1].toLowerCase();
                switch (unit) {
                    case "d":
                        totalSeconds += value * 24 * 60 * 60;
                        break;
                    case "h":
                        totalSeconds += value * 60 * 60;
                        break;
                    case "min":
                        totalSeconds += value * 60;
                        break;
                    case "sec":
                        totalSeconds += value;
                        break;
                    default:
                        return -1;
                }
            } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
                return -1;
            }
        }
        return totalSeconds;
    }

    private void sendInfo(@Nonnull CommandContext context) {
        // Minutes are not split into hours, so 5400 seconds shows as 90m 0s.
        long seconds = plugin.getSecondsRemaining();
        long minutes = seconds / 60L;
        long sec = seconds % 60L;

        context.sendMessage(Message.join(
                Message.raw("Next clear in ").color(Color.GRAY),
                Message.raw(String.valueOf(minutes)).color(Color.YELLOW).bold(true),
                Message.raw("m ").color(Color.GRAY),
                Message.raw(String.valueOf(sec)).color(Color.YELLOW).bold(true),
                Message.raw("s").color(Color.GRAY)
        ));

        context.sendMessage(Message.raw("Use /clearity now to clear immediately.").color(Color.GRAY));
    }
}
