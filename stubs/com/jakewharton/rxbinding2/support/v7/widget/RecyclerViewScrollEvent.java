// Stand-in for rxbinding2's RecyclerViewScrollEvent (recyclerview-v7 module): one scroll of a list, by dx and dy pixels.
package com.jakewharton.rxbinding2.support.v7.widget;

import androidx.recyclerview.widget.RecyclerView;

public final class RecyclerViewScrollEvent {

    private final RecyclerView view;
    private final int dx;
    private final int dy;

    public RecyclerViewScrollEvent(RecyclerView view, int dx, int dy) {
        this.view = view;
        this.dx = dx;
        this.dy = dy;
    }

    public RecyclerView view() {
        return view;
    }

    public int dx() {
        return dx;
    }

    public int dy() {
        return dy;
    }
}
