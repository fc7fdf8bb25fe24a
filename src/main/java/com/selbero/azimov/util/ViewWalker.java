/*
 * Applies a visitor to a view, then recursively to each child in index order, so every parent is
 * visited before anything beneath it.
 */
package com.selbero.azimov.util;

import android.view.View;
import android.view.ViewGroup;

/**
 * Visits a view and every view below it, depth first.
 */
public class ViewWalker {

    public interface ViewVisitor {
        void visit(View view);
    }

    public void walk(View view, ViewVisitor visitor) {
        visitor.visit(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int index = 0; index < group.getChildCount(); index++) {
                walk(group.getChildAt(index), visitor);
            }
        }
    }
}
