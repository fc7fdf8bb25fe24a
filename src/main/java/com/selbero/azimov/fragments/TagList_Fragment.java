/*
 * Builds the tag list's controller for the category taken from the navigation serial, giving it
 * the loader manager and this fragment.
 */
package com.selbero.azimov.fragments;

import com.selbero.azimov.controllers.TagListController;
import com.selbero.azimov.interfaces.TagFragmentController;
import com.selbero.azimov.pojo.TagImpl;

public class TagList_Fragment extends AbsTagList_Fragment {

    @Override
    protected TagFragmentController createController() {
        String category = getNav().getSerial();
        return new TagListController(
            getLoaderManager(),
            new TagImpl(category),
            this
        );
    }
}
