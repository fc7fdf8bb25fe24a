/*
 * Shows a create-account field of type number as a text box holding an Integer. The bound value is
 * formatted into the box on bind. On losing focus the text is parsed, stored and validated, and
 * text that does not parse shows the configured invalid-number message.
 */
package com.pritelor.screen.createaccount.fieldview;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pritelor.config.SEMANTICS;
import com.pritelor.screen.createaccount.field.CreateAccountField;
import com.selbero.azimov.R;

import java.util.Locale;

public class NumberCreateAccountFieldView extends CreateAccountFieldView<Integer> implements TextWatcher {


    private EditText editText;

    public NumberCreateAccountFieldView(@NonNull Context context) {
        super(context);
    }


    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        if (editText != null && field != null) {

            field.setValue(getValue());
        }
    }

    @Override
    protected void findViews() {
        editText = findViewById(R.id.et_text);
    }

    @LayoutRes
    @Override
    protected int getLayoutId() {
        return R.layout.create_account_field_number;
    }

    @NonNull
    @Override
    protected CreateAccountField.Type getType() {
        return CreateAccountField.Type.number;
    }

    @Override
    public void bindViews() {

        if (editText != null && field != null) {
            setHint(field.getHintText());
            setCounterEnabled(field.getMinLength() > 0);

            Integer value = field.getValue();
            if (value != null) {
                // The value is formatted in the device locale; a null value leaves the box as
                // inflated.
                editText.setText(String.format(Locale.getDefault(), "%d", value));
            }

            editText.setOnFocusChangeListener(this);
        }

    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (!hasFocus) {
            if (field != null && editText != null) {
                try {
                    // Empty or non-numeric text, or a value past the int range such as
                    // "3000000000", throws here and keeps the field's earlier value until
                    // validate() stores null.
                    field.setValue(Integer.valueOf(editText.getText().toString()));
                } catch (NumberFormatException ex) {
                    setError(SEMANTICS.createAccountNumberInvalidMessage());
                }

                // validate() parses again through getValue() and stores null for bad text; the
                // validator's verdict on null then decides whether the error stays or is cleared.
                validate();
            }
        }
    }

    @Nullable
    @Override
    public Integer getValue() {
        if (editText != null) {
            try {
                return Integer.valueOf(editText.getText().toString());
            } catch (NumberFormatException ex) {
                // Reading the value also shows the error, so any caller of getValue() on bad text
                // marks the row.
                setError(SEMANTICS.createAccountNumberInvalidMessage());
            }
        }

        return null;
    }

}
