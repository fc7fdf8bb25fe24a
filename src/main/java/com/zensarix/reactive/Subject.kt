/*
 * Holds the latest non-null value and pushes each new value to subscribers under one lock. A new
 * subscriber receives the current value at once. After each emit, subscribers that are
 * OneTimeSubscriber instances are removed.
 */
package com.zensarix.reactive

class Subject<T>(f: ((T) -> Unit)? = null) {

    private val lock = Any()
    private val subscribers: ArrayList<Subscriber<T>> = ArrayList()

    init {
        if (f != null) {
            this.subscribe(Subscriber.using { t: T ->
                f(t)
            })
        }
    }

    var value: T? = null
        private set

    fun emit(value: T?) {
        synchronized(lock) {
            if (value != null) {
                // A null emit never overwrites the stored value, so subscribers added later still
                // get the last real value.
                this.value = value
            }

            this.subscribers.forEach {
                if (value != null) {
                    it.onValue(value)
                }
            }

            this.subscribers.filter { it is OneTimeSubscriber<*> }
                .forEach { unsubscribe(it) }
        }
    }

    fun unsubscribe(subscriber: Subscriber<T>) {
        synchronized(lock) {
            this.subscribers.remove(subscriber)
        }
    }

    fun subscribe(subscriber: Subscriber<T>): Subscriber<T> {
        synchronized(lock) {
            this.subscribers.add(subscriber)
            if (this.value != null) {
                // Runs inside the lock, so the callback blocks other emits and subscribes until it
                // returns.
                subscriber.onValue(value!!)
            }
        }
        return subscriber
    }

    /**
     * Emits null, which keeps the stored value and notifies no one but still removes one-time
     * subscribers.
     */
    fun clear() {
        emit(null)
    }
}
