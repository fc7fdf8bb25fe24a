package com.selbero.azimov.otto;

/**
 * Posted on the bus when the push channel or opt-in changed.
 */
public class PushStatusChanged {
}
