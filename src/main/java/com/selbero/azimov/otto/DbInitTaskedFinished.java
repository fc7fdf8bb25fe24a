package com.selbero.azimov.otto;

/**
 * Posted on the bus when the event database's start-up tasks are done.
 */
public class DbInitTaskedFinished {
}
