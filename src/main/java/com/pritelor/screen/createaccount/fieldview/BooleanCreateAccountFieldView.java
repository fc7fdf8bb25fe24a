/*
 * Shows a create-account field of type bool as a checkbox whose label is the field's hint text.
 * Binding reads the checked state from the bound field, and losing focus writes it back and then
 * validates it.
 */
package com.pritelor.screen.createaccount.fieldview;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pritelor.screen.createaccount.field.CreateAccountField;
import com.selbero.azimov.R;

public class BooleanCreateAccountFieldView extends CreateAccountFieldView<Boolean> {



    private CheckBox checkBox;

    public BooleanCreateAccountFieldView(@NonNull Context context) {
        super(context);
    }


    @Override
    protected void findViews() {
        checkBox = findViewById(R.id.cb_bool);
    }

    @LayoutRes
    @Override
    protected int getLayoutId() {
        return R.layout.create_account_field_bool;
    }

    @NonNull
    @Override
    protected CreateAccountField.Type getType() {
        return CreateAccountField.Type.bool;
    }

    @Override
    protected void bindViews() {

        if (checkBox != null && field != null) {
            checkBox.setText(field.getHintText());

            Boolean value = field.getValue();
            // A null stored value shows as unchecked, so an unset field starts out false.
            checkBox.setChecked(value != null && value);

            checkBox.setOnFocusChangeListener(this);
        }

    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (!hasFocus) {
            if (field != null && checkBox != null) {
                // The state is stored before validating; validate() then reads getValue() again
                // and stores the same state.
                field.setValue(checkBox.isChecked());
                validate();
            }
        }
    }

    @Nullable
    @Override
    public Boolean getValue() {
        // Returns false rather than null when the checkbox is missing, so validate() always stores
        // a non-null Boolean.
        return checkBox != null && checkBox.isChecked();
    }
}
