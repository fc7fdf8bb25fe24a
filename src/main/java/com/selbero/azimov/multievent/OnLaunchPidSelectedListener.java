/*
 * Callback that receives a pid chosen to be launched directly.
 */
package com.selbero.azimov.multievent;

import com.selbero.azimov.model.Pid;

public interface OnLaunchPidSelectedListener {
    void onLaunchPidSelected(Pid pid);
}
