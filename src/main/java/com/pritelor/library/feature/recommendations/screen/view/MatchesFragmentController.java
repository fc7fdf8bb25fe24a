/*
 * Controller contract for the matches fragment; it adds reload, which the fragment calls on every
 * resume and on placement changes.
 */
package com.pritelor.library.feature.recommendations.screen.view;

import com.selbero.azimov.interfaces.TagFragmentController;

public interface MatchesFragmentController extends TagFragmentController {
    void reload();
}
