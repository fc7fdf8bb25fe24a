/*
 * Names a section of grouped events and gives it an order used for sorting. Equality needs both
 * name and order, hashing uses only name, and compareTo looks only at order. Groups sharing order
 * 0, such as letter groups, therefore compare as equal and are sorted by name instead.
 */
package com.pritelor.multievent.domain;

public class EventGroup implements Comparable<EventGroup> {

    private final String name;
    private final int order;

    public EventGroup(String name) {
        this.name = name;
        this.order = 0;
    }

    public EventGroup(String name, int order) {
        this.name = name;
        this.order = order;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || EventGroup.class != o.getClass()) {
            return false;
        }
        EventGroup that = (EventGroup) o;
        return order == that.order && name.equals(that.name);
    }

    @Override
    public int hashCode() {
        return name != null ? name.hashCode() : 0;
    }

    @Override
    public int compareTo(EventGroup that) {
        return Integer.compare(order, that.order);
    }
}
