package com.selbero.azimov.interfaces;

import com.selbero.azimov.enums.DataObjectStatus;
import com.selbero.azimov.pojo.EventWithRestriction;

/**
 * A validator, which will distribute the status to a
 * result.
 */

public abstract class AccessRestrictionValidator {

    /**
     * the status
     *
     * @param restriction the restriction
     * @param restricted  the restricted state
     * @return the resulting status
     */
    protected DataObjectStatus resolveStatus(EventWithRestriction restriction, boolean restricted) {

        // Any other description, including null, leaves the status enabled in both branches.
        DataObjectStatus status = DataObjectStatus.enabled;

        String description = restriction.getDescription();

        if (restricted) {

            // While restricted, enabled and visible both resolve to enabled.
            if ("enabled".equals(description)) {
                status = DataObjectStatus.enabled;
            } else if ("disabled".equals(description)) {
                status = DataObjectStatus.disabled;
            } else if ("visible".equals(description)) {
                status = DataObjectStatus.enabled;
            }

        } else {
            // we have the reverse filter in this case

            if ("enabled".equals(description)) {
                status = DataObjectStatus.disabled;
            } else if ("disabled".equals(description)) {
                status = DataObjectStatus.enabled;
            } else if ("visible".equals(description)) {
                // visible means shown only under the restriction, so without it the object is
                // hidden.
                status = DataObjectStatus.invisible;
            }
        }
        return status;
    }

    /**
     * Determine the status
     *
     * @param restriction the restriction
     * @return the status
     */
    public final DataObjectStatus getStatus(EventWithRestriction restriction) {
        // Final: subclasses decide only whether the restriction applies, and the mapping to a
        // status stays fixed.
        boolean restricted = isRestricted(restriction);
        return resolveStatus(restriction, restricted);
    }

    /**
     * the concrete implementation should return whether the restriction applies
     *
     * @param restriction the restriction
     * @return true if the restriction applies
     */
    protected abstract boolean isRestricted(EventWithRestriction restriction);
}
