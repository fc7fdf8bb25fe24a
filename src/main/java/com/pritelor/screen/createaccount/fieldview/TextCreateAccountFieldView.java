/*
 * Shows a create-account field of type text as one text box with the field's hint and, when a
 * minimum length is set, a character counter. Every edit stores the raw text into the bound field,
 * and losing focus stores it again and validates it.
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

import com.pritelor.screen.createaccount.field.CreateAccountField;
import com.selbero.azimov.R;

public class TextCreateAccountFieldView extends CreateAccountFieldView<String> implements TextWatcher {

    private EditText editText;

    public TextCreateAccountFieldView(@NonNull Context context) {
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
            field.setValue(editText.getText().toString());
        }
    }

    @Override
    protected void findViews() {
        editText = findViewById(R.id.et_text);
    }

    @LayoutRes
    @Override
    protected int getLayoutId() {
        return R.layout.create_account_field_text;
    }

    @NonNull
    @Override
    protected CreateAccountField.Type getType() {
        return CreateAccountField.Type.text;
    }

    @Override
    public void bindViews() {

        if (editText != null && field != null) {
            setHint(field.getHintText());
            setCounterEnabled(field.getMinLength() > 0);

            // The box is filled before the watcher is added, so the initial text does not echo
            // back into the field.
            editText.setText(field.getValue());
            editText.setOnFocusChangeListener(this);

            // From here on, afterTextChanged() keeps the field in step with each keystroke.
            editText.addTextChangedListener(this);
        }

    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (!hasFocus) {

            if (field != null && editText != null) {
                field.setValue(editText.getText().toString());
                // validate() reads getValue() again, so the stored string and the validated string
                // are the same here.
                validate();
            }

        }
    }

    @Nullable
    @Override
    public String getValue() {
        // Untrimmed, so leading and trailing spaces reach the validator.
        return editText == null ? null : editText.getText().toString();
    }


}
