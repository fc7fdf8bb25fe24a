package com.selbero.azimov.enums;

/**
 * What a session's live count counts: stream messages or polls.
 */
public enum CountFor {
    messages,
    polls
}
