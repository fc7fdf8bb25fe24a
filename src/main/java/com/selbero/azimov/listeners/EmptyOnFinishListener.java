/*
 * Finish listener whose callback ignores its success argument and does nothing.
 */
package com.selbero.azimov.listeners;

import com.selbero.azimov.interfaces.OnFinishListener;

public class EmptyOnFinishListener implements OnFinishListener {

    @Override
    public void onFinish(Boolean success) {
        // NOOP by default
    }
}
