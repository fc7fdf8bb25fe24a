/*
 * Turns a list of create-account fields into one view per field inside a container and validates
 * them. Fields are kept in a key-ordered map, and each rebuild creates a view and validator from
 * the field's type through the two factories. Validation first runs every view's own check, and
 * only if all pass checks each field against the field named by its confirm key.
 */
package com.pritelor.screen.createaccount;

import android.view.ViewGroup;

import com.pritelor.screen.createaccount.field.CreateAccountField;
import com.pritelor.screen.createaccount.field.InvalidCreateAccountFieldTypeException;
import com.pritelor.screen.createaccount.fieldview.CreateAccountFieldView;
import com.pritelor.screen.createaccount.fieldview.CreateAccountFieldViewFactory;
import com.pritelor.screen.createaccount.validator.ConfirmMultiValidator;
import com.pritelor.screen.createaccount.validator.CreateAccountFieldValidator;
import com.pritelor.screen.createaccount.validator.CreateAccountFieldValidatorFactory;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.ViewUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GenericCreateAccountDataBinder implements CreateAccountDataBinder {

    /**
     * Map of fields
     */
    private Map<String, CreateAccountField> fieldMap = new LinkedHashMap<>();

    /**
     * List of field views (really only needed for validation)
     */
    private List<CreateAccountFieldView> fieldViews = new ArrayList<>();

    /**
     * Container for views
     */
    private final ViewGroup container;

    /**
     * Produces a view for a field type, or null for a type it cannot show.
     */
    private final CreateAccountFieldViewFactory viewFactory;

    /**
     * Factory for creating validators
     */
    private CreateAccountFieldValidatorFactory validatorFactory;

    public GenericCreateAccountDataBinder(ViewGroup container, CreateAccountFieldViewFactory viewFactory, CreateAccountFieldValidatorFactory validatorFactory) {
        this.container = container;
        this.viewFactory = viewFactory;
        this.validatorFactory = validatorFactory;

    }

    /**
     * Fields whose type gives no view are skipped here but stay in the map, so getFields still
     * returns them while validate never checks them.
     */
    private void rebuildViews() {

        // delete field views
        this.container.removeAllViews();
        this.fieldViews.clear();

        // build new
        for (CreateAccountField field : fieldMap.values()) {
            CreateAccountFieldView view = this.viewFactory.create(field.getType());
            CreateAccountFieldValidator validator = this.validatorFactory.create(field.getType());
            if (view != null) {
                this.container.addView(view);
                this.fieldViews.add(view);
                // The key as tag identifies the row, and a generated id is assigned alongside it.
                view.setTag(field.getKey());
                ViewUtil.generateId(view);
                try {
                    view.bind(field, validator);
                } catch (InvalidCreateAccountFieldTypeException e) {
                    // A field the view cannot bind is logged only; its view stays added to the
                    // container and the validation list.
                    Log.verbose("GenericCreateAccountDataBinder", "onDataChanged: " + e.getMessage());
                }
            }
        }
    }

    @Override
    public boolean validate() {
        boolean valid = true;
        for (CreateAccountFieldView view : this.fieldViews) {
            // Non-short-circuit and keeps calling every view, so all invalid rows show their
            // errors at once rather than only the first.
            valid &= view.validate();
        }

        if (valid) {
            for (CreateAccountFieldView view : this.fieldViews) {

                CreateAccountField field = view.getField();

                if (field != null && Util.isNotEmpty(field.getConfirmKey())) {

                    // determine value of confirmation key
                    CreateAccountField otherField = fieldMap.get(field.getConfirmKey());

                    ConfirmMultiValidator validator = new ConfirmMultiValidator(field, otherField);
                    boolean confirmValid = validator.validate();
                    if (!confirmValid) {
                        // The error is set on the field that names the confirm key, not on the
                        // field it points to.
                        view.setError(validator.getErrorMessage());
                    }
                    valid &= confirmValid;
                }
            }
        }
        return valid;
    }

    @Override
    public Collection<CreateAccountField> getFields() {
        // Returns the map's live values view, so a later setFields changes what the caller sees.
        return this.fieldMap.values();
    }

    @Override
    public void setFields(List<CreateAccountField> fields) {
        this.fieldMap.clear();
        this.fieldViews.clear();

        // A null list leaves the binder empty and clears the container.
        if (fields != null) {

            // add the fields by key
            for (CreateAccountField field : fields) {
                this.fieldMap.put(field.getKey(), field);
            }
        }

        // perform update on views
        rebuildViews();
    }
}
