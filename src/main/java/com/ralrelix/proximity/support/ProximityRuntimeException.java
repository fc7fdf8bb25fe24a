/*
 * Unchecked exception whose message is taken from the given ProximityError's message field.
 */
package com.ralrelix.proximity.support;

import com.ralrelix.proximity.ProximityError;

public final class ProximityRuntimeException extends RuntimeException {

    public ProximityRuntimeException(ProximityError e) {
        super(e.message);
    }
}
