package com.pritelor.core;

/**
 * Finishes the set-up of a component after it has been registered. The Product hands it the
 * component with {@link #setComponent(Object)}; {@link #run()} then does the work, on the serial
 * thread for app components and on first lookup for screen components.
 *
 * @param <T> The type of the component to set up.
 */
public abstract class LazyInitializer<T> implements Runnable {

    private T component;

    public void setComponent(T component) {
        this.component = component;
    }

    @Override
    public void run() {
        run(component);
    }

    protected void run(T component) {
        initialize(component);
    }

    protected void initialize(T component) {
    }
}
