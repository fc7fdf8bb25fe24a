/*
 * Contract for a tag store: add and remove tags, register and remove observers, check whether any
 * tags exist, refresh, and build a cursor loader for a query string.
 */
package com.selbero.azimov.interfaces;

import androidx.loader.content.CursorLoader;

import java.util.Collection;

public interface TagsController {

    Collection<Tag> getTags();

    void addTag(Tag tag);

    void addObserver(TagObserver observer);

    void removeTag(Tag item);

    void removeObserver(TagObserver tagObserver);

    boolean hasTags();

    void refresh();

    CursorLoader createCursorLoader(String query);
}
