// Stand-in for the game server's API, which no registry serves: only what the plug-in calls.
package com.hypixel.hytale.server.core.task;

import java.util.concurrent.Future;

public class TaskRegistration {

    private final Future<Void> task;

    TaskRegistration(Future<Void> task) { this.task = task; }

    public Future<Void> getTask() { return task; }
}
