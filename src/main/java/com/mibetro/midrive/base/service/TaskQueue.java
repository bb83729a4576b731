/*
 * Runs queued ActionCallback tasks one at a time: enqueue appends a task and tries to start the
 * next one. A task counts as running until onTaskFinished is called, which starts the following
 * one. A task that throws from run is treated as finished at once, and null entries are skipped.
 * isTimedOut is separate from the queue and reports whether more than 1000 ms have passed since
 * the last setTimestamp.
 */
package com.mibetro.midrive.base.service;

import java.util.ArrayList;
import java.util.List;

import callback.ActionCallback;

@Deprecated
public class TaskQueue {
    private List<ActionCallback> tasks = new ArrayList<>();
    private int runningCount = 0;
    private long lastTimestamp;

    private void runNext() {
        if (runningCount <= 0) {
            if (tasks.size() > 0) {
                ActionCallback task = tasks.remove(0);
                if (task != null) {
                    runningCount++;
                    try {
                        task.run();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        onTaskFinished();
                    }
                } else {
                    runNext();
                }
            }
        }
    }

    public void enqueue(ActionCallback task) {
        tasks.add(task);
        runNext();
    }

    public void onTaskFinished() {
        runningCount--;
        runNext();
    }

    public boolean isTimedOut() {
        long current = System.currentTimeMillis();
        return current - lastTimestamp > 1000;
    }

    /**
     * Removes only a task that is still waiting; a running task has already left the list.
     */
    public void removeTask(ActionCallback task) {
        tasks.remove(task);
    }

    public void setTimestamp(long timestamp) {
        lastTimestamp = timestamp;
    }
}
