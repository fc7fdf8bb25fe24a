/*
 * Section indexer over list view models, keyed by title: events and headers both use their title,
 * and any other model gives a null key. The sections are '#' followed by A to Z, as passed to
 * AlphaIndexer.
 */
package com.pritelor.multievent.view.list;

import com.pritelor.core.view.list.AlphaIndexer;
import com.pritelor.multievent.view.EventHeaderViewModel;
import com.pritelor.multievent.view.EventViewModel;
import com.pritelor.multievent.view.MEGViewModel;

/**
 * SectionIndexer for Alphanumeric keys
 */
public class MEGAlphaIndexer extends AlphaIndexer<MEGViewModel> {
    public MEGAlphaIndexer() {
        super("#ABCDEFGHIJKLMNOPQRSTUVWXYZ");
    }

    @Override
    protected String getItemKey(MEGViewModel item) {
        if (item instanceof EventViewModel) {
            return ((EventViewModel) item).getTitle();
        }

        if (item instanceof EventHeaderViewModel) {
            return ((EventHeaderViewModel) item).getTitle();
        }

        return null;
    }
}
