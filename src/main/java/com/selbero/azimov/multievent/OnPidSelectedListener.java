/*
 * Callback receiving the pid a user picked; PidTileView calls it on tap.
 */
package com.selbero.azimov.multievent;

import com.selbero.azimov.model.Pid;

public interface OnPidSelectedListener {

    public void onPidSelected(Pid pid);

}
