/*
 * Picks the access-restriction validator from configuration: role-based when user roles are
 * enabled, otherwise permission-based. Each call builds a new instance.
 */
package com.selbero.azimov.factories;

import com.pritelor.config.CONFIG;
import com.selbero.azimov.interfaces.AccessRestrictionValidator;
import com.selbero.azimov.pojo.validators.UserPermissionValidator;
import com.selbero.azimov.pojo.validators.UserRoleValidator;

public class AccessRestrictionValidatorFactory {

    public static AccessRestrictionValidator createValidator() {
        if (CONFIG.accessRestrictionUserRolesEnabled()) {
            return new UserRoleValidator();
        }

        return new UserPermissionValidator();
    }

}
