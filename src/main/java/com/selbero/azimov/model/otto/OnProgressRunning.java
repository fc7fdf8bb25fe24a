/*
 * Event whose constructor ignores its isRunning argument and keeps no state.
 */
package com.selbero.azimov.model.otto;

public class OnProgressRunning
{
    public OnProgressRunning(boolean isRunning)
    {
    }
}
