package com.selbero.azimov.pojo.otto;

/**
 * Posted on the bus when the event database was cleared and its prompt should go.
 */
public class ClearDBPrompt {
}
