/*
 * Base class for queued units of work: a Runnable named by a string key that carries an optional
 * status code and message. Equality and hashing use getKey alone, so two tasks with the same key
 * count as equal. compareTo orders tasks by timestamp, which sets the order in which WorkQueue's
 * priority queue hands them out.
 */
package com.selbero.azimov.services;

public abstract class Task implements Runnable, Comparable<Task> {

    // member variables
    private String statusMessage;
    /**
     * Boxed so it can be unset; getStatusCode turns null into 0.
     */
    private Integer statusCode;
    /**
     * Ordering key for compareTo. For example, 100 against 250 gives -150, so the task with
     * timestamp 100 runs first.
     */
    private long timestamp;

    public Task() {

        this(0);
    }

    public Task(int statusCode) {

        this.statusCode = Integer.valueOf(statusCode);
    }

    public abstract String getKey();

    protected abstract void onComplete(boolean success);

    protected final void setStatusCode(int statusCode) {

        this.statusCode = statusCode;
    }

    protected final void setStatusMessage(String statusMessage) {

        this.statusMessage = statusMessage;
    }

    public final String getStatusMessage() {

        return statusMessage;
    }

    /**
     * An unset status code reads as 0.
     */
    public final int getStatusCode() {

        if (statusCode == null) {
            return 0;
        } else {
            return statusCode;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Task)) return false;

        Task task = (Task) o;

        String key = getKey();

        // A task with a null key equals only itself, through the identity check above.
        if (key == null) {
            return false;
        }

        return key.equals(task.getKey());
    }

    @Override
    public int hashCode() {
        return getKey().hashCode();
    }

    @Override
    public int compareTo(Task another) {

        // A null argument gives -1, so this task sorts ahead of null.
        if (another == null) {
            return -1;
        }

        return (int) (timestamp - another.timestamp);
    }
}
