package com.selbero.azimov.services;

/**
 * The queue for http requests
 */
public final class HttpQueue extends WorkQueue {
	
	/**
	 * The singleton instance
	 */
	public static HttpQueue instance = new HttpQueue();
	
	/**
	 * Constructor
	 */
	public HttpQueue() {
		super(2, 5);
	}
	
	/**
	 * Static method for enqueueing http requests
	 * 
	 * @param dl the http request to enqueue
	 */
	public static void enqueue(Task dl) {
		// All enqueued requests share the one singleton queue.
		HttpQueue.getInstance().execute(dl);
	}
	
    /**
     * Gets the instance.
     * 
     * @return the instance
     */
    public static HttpQueue getInstance() {
        // The field is public and mutable, so the instance is recreated if it was cleared.
        if (null == instance) {
            instance = new HttpQueue();
        }

        return instance;
    }
}
