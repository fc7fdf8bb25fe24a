/*
 * Shows a create-account field of type email as a single text box inside the row's input layout.
 * It uses the field's hint text and shows a character counter when a minimum length is set. The
 * bound value fills the box on bind, and on losing focus the text is stored and validated.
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

public class EmailCreateAccountFieldView extends CreateAccountFieldView<String> implements TextWatcher {


    private EditText editText;

    public EmailCreateAccountFieldView(@NonNull Context context) {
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
        editText = findViewById(R.id.et_email);
    }

    @LayoutRes
    @Override
    protected int getLayoutId() {
        return R.layout.create_account_field_email;
    }

    @NonNull
    @Override
    protected CreateAccountField.Type getType() {
        return CreateAccountField.Type.email;
    }

    @Override
    public void bindViews() {

        if (editText != null && field != null) {
            setHint(field.getHintText());
            setCounterEnabled(field.getMinLength() > 0);

            // A null stored value shows as empty text.
            editText.setText(field.getValue());
            editText.setOnFocusChangeListener(this);
        }

    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (!hasFocus) {
            if (field != null && editText != null) {
                field.setValue(editText.getText().toString());
                validate();
            }
        }
    }

    @Nullable
    @Override
    public String getValue() {
        // Trimmed, unlike the text view's value.
        return editText == null ? null : editText.getText().toString().trim();
    }


}
