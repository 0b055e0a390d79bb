// Stand-in for the game server's API, which no registry serves: only what the plug-in calls.
package com.hypixel.hytale.server.core.task;

import java.util.concurrent.ScheduledFuture;

public class TaskRegistry {

    public TaskRegistration registerTask(ScheduledFuture<Void> task) { return new TaskRegistration(task); }
}
