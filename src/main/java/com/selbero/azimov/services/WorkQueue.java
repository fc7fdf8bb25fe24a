/*
 * Runs Tasks on a thread pool that holds waiting work in a PriorityBlockingQueue. Pending tasks
 * are therefore taken in Task.compareTo order rather than in arrival order. findTask and the count
 * methods inspect the pool's state.
 */
package com.selbero.azimov.services;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class WorkQueue {

    // member variables
    private final BlockingQueue<Runnable> queue = new PriorityBlockingQueue<>();
    private ThreadPoolExecutor executor;

    public WorkQueue(int coreSize, int maxSize) {

        // Threads beyond coreSize end after 100 ms idle.
        executor = new ThreadPoolExecutor(coreSize, maxSize, 100, TimeUnit.MILLISECONDS, queue);
    }

    /**
     * Accepts only Task, so every queued element can be compared and cast in findTask.
     */
    public void execute(Task runnable) {
        executor.execute(runnable);
    }

    public int getQueueSize() {
        return executor.getQueue().size();
    }

    /**
     * Searches only tasks still waiting in the queue, not those already running, and returns null
     * when none match.
     */
    public Task findTask(String key) {

        for (Runnable r : executor.getQueue()) {
            Task t = (Task) r;
            if (key.equals(t.getKey())) {
                return t;
            }
        }

        return null;
    }

    public int getActiveCount() {
        return executor.getActiveCount();
    }
}
