package com.pritelor.screen.createaccount;

import com.pritelor.screen.createaccount.field.CreateAccountField;

import java.util.Collection;
import java.util.List;

/**
 * Bind CreateAccount data to UI
 */
public interface CreateAccountDataBinder {

    /**
     * Set the fields to use
     */
    void setFields(List<CreateAccountField> fields);

    /**
     * Validate the data for this binding
     */
    boolean validate();

    /**
     * Get the fields generated
     */
    Collection<CreateAccountField> getFields();

}
