package com.selbero.azimov.services;

public abstract class Task implements Runnable, Comparable<Task> {

    // member variables
    private String name;
    private Integer priority;
    private long timestamp;

    public Task() {

        this(0);
    }

    public Task(int priority) {

        this.priority = Integer.valueOf(priority);
    }

    public abstract String getKey();

    protected abstract void onComplete(boolean success);

    protected final void setPriority(int priority) {

        this.priority = priority;
    }

    protected final void setName(String name) {

        this.name = name;
    }

    public final String getName() {

        return name;
    }

    /**
     * An unset priority reads as 0.
     */
    public final int getPriority() {

        if (priority == null) {
            return 0;
        } else {
            return priority;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Task)) return false;

        Task task = (Task) o;

        // A task with a null key never equals another task, except itself.
        String key = getKey();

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

        if (another == null) {
            return -1;
        }

        return (int) (timestamp - another.timestamp);
    }
}
