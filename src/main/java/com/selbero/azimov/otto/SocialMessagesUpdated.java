package com.selbero.azimov.otto;

/**
 * Posted on the bus when the social feed's messages changed.
 */
public class SocialMessagesUpdated {
}
