package com.selbero.azimov;

import android.view.View;
import android.widget.ViewSwitcher;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowViewAnimator;

/**
 * A phone's ViewSwitcher hands the child that is not shown as the next one; Robolectric's ViewAnimator keeps the
 * shown child in its shadow only, so the real getNextView handed the second child every time (a second banner
 * went onto the shown view, and the blank one came up). Set for all tests in robolectric.properties.
 */
@Implements(ViewSwitcher.class)
public class ShadowAppViewSwitcher extends ShadowViewAnimator {

    @RealObject
    private ViewSwitcher realSwitcher;

    @Implementation
    protected View getNextView() {
        return realSwitcher.getChildAt(realSwitcher.getDisplayedChild() == 0 ? 1 : 0);
    }
}
