/*
 * Marker type with no methods; ConfirmMultiValidator implements it while declaring validate
 * itself.
 */
package com.pritelor.screen.createaccount.validator;

public interface CreateAccountFieldMultiValidator {
}
