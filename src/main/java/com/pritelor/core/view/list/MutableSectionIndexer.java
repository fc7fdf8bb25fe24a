package com.pritelor.core.view.list;

import android.widget.SectionIndexer;

/**
 * Interface for indexing lists of type <T>
 */
public interface MutableSectionIndexer<T> extends SectionIndexer {

    /**
     * Adds more items to the index
     */
    void addItems(T items);

    /**
     * Sets the list of items to be indexed
     *
     * @param items the list of items to be indexed
     */
    void setItems(T items);
}
