/*
 * Chooses a section index for a sort. A null sort, or any type other than 2, gets none, which
 * hides the fragment's fast scroller.
 */
package com.pritelor.multievent.view.list;

import androidx.annotation.Nullable;

import com.pritelor.core.view.list.MutableSectionIndexer;
import com.pritelor.multievent.domain.EventSort;
import com.pritelor.multievent.view.MEGViewModel;

import java.util.List;

public class MEGSectionIndexerFactory {

    @Nullable
    public MutableSectionIndexer<List<MEGViewModel>> createIndexer(EventSort sort) {
        if (sort == null) {
            return null;
        }
        switch (sort.getType()) {
            // sort type 2 gets an alphabetical index
            case 2:
                return new MEGAlphaIndexer();
            default:
                return null;
        }
    }
}
