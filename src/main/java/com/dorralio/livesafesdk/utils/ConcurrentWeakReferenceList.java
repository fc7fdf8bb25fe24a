/*
 * Keeps weak references in a copy-on-write list, so registered objects can still be garbage
 * collected and callers can add or remove while another thread iterates. Iteration walks the list
 * as it was when iterator() was called. Entries whose referent has been collected stay in the list
 * and come back as null from next(), so callers must check for null.
 */
package com.dorralio.livesafesdk.utils;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

public class ConcurrentWeakReferenceList<T> implements Iterable<T> {

    private CopyOnWriteArrayList<WeakReference<T>> list;
    public ConcurrentWeakReferenceList() {
        this.list = new CopyOnWriteArrayList<>();
    }

    /**
     * Nulls are rejected, so a null from the iterator always means the referent was collected.
     */
    public void add(T object) {
        if(object == null) {
            throw new IllegalArgumentException("Cannot add a null element");
        }
        WeakReference<T> weakReference = new WeakReference<>(object);
        this.list.add(weakReference);
    }

    /**
     * Matching is by identity (==), not equals, and only the first matching entry goes. An object
     * added twice needs two removes, and an object that is absent throws.
     */
    public void remove(T object) {
        if(object == null) {
            throw new IllegalArgumentException("Cannot remove a null element");
        }
        WeakReference<T> weakReference = null;
        for(WeakReference<T> tmp : this.list) {
            if(tmp.get() == object) {
                weakReference = tmp;
                break;
            }
        }
        if(weakReference == null) {
            throw new IllegalArgumentException(object.getClass().getSimpleName() + " is not in the list: " + object.toString());
        }
        // WeakReference does not override equals, so this removes exactly the entry found above.
        this.list.remove(weakReference);
    }

    @Override
    public Iterator<T> iterator() {
        return new SimpleIterator();
    }

    private class SimpleIterator implements Iterator<T> {

        private final Iterator<WeakReference<T>> iterator;
        private WeakReference<T> lastReturned;

        public SimpleIterator() {
            this.iterator = ConcurrentWeakReferenceList.this.list.iterator();
        }

        @Override
        public boolean hasNext() {
            return this.iterator.hasNext();
        }

        @Override
        public T next() {
            this.lastReturned = this.iterator.next();
            // Returns null if the referent was collected after it was added.
            return this.lastReturned.get();
        }

        /**
         * Removes from the live list, because the copy-on-write iterator's own remove is
         * unsupported. Clearing lastReturned makes a second call without next() throw.
         */
        @Override
        public void remove() {
            if (this.lastReturned == null) {
                throw new IllegalStateException();
            }
            ConcurrentWeakReferenceList.this.list.remove(this.lastReturned);
            this.lastReturned = null;
        }
    }

}
