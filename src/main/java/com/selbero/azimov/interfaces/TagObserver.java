/*
 * Callback that receives a collection of tags when they are reported as changed.
 */
package com.selbero.azimov.interfaces;

import java.util.Collection;

public interface TagObserver {

    void onTagsChanged(Collection<Tag> tags);
}
