/*
 * Shows a create-account field of type password as two text boxes, password and confirmation, each
 * in its own input layout, and keeps their two strings as one PasswordConfirmPassword value.
 * Binding sets both hints, fills both boxes from a stored pair and turns on both counters when a
 * minimum length is set. Losing focus in either box stores the current pair and validates it.
 * Validation errors are routed to the inner password layout instead of the outer row.
 */
package com.pritelor.screen.createaccount.fieldview;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pritelor.config.SEMANTICS;
import com.pritelor.screen.createaccount.PasswordConfirmPassword;
import com.pritelor.screen.createaccount.field.CreateAccountField;
import com.google.android.material.textfield.TextInputLayout;
import com.selbero.azimov.R;

public class PasswordCreateAccountFieldView extends CreateAccountFieldView<PasswordConfirmPassword> implements TextWatcher {

    private EditText passwordEditText;
    private TextInputLayout passwordLayout;
    private EditText confirmPasswordEditText;
    private TextInputLayout confirmPasswordLayout;

    public PasswordCreateAccountFieldView(@NonNull Context context) {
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
        if (field != null) {
            field.setValue(getValue());
        }
    }

    @Override
    protected void findViews() {
        passwordEditText = findViewById(R.id.et_password);
        passwordLayout = findViewById(R.id.til_password);

        confirmPasswordEditText = findViewById(R.id.et_confirm_password);
        confirmPasswordLayout = findViewById(R.id.til_confirm_password);
    }

    @LayoutRes
    @Override
    protected int getLayoutId() {
        return R.layout.create_account_field_password;
    }

    @NonNull
    @Override
    protected CreateAccountField.Type getType() {
        return CreateAccountField.Type.password;
    }

    @Override
    public void bindViews() {

        if (passwordEditText != null && confirmPasswordEditText != null && passwordLayout != null && confirmPasswordLayout != null && field != null) {
            // An empty or null confirm hint falls back to the configured default confirm-password
            // hint.
            String confirmHint = field.getConfirmHintText();

            if (TextUtils.isEmpty(confirmHint)) {
                confirmHint = SEMANTICS.createAccountConfirmPasswordHintText();
            }

            passwordLayout.setHint(field.getHintText());
            confirmPasswordLayout.setHint(confirmHint);


            PasswordConfirmPassword value = field.getValue();

            if (value != null) {
                passwordEditText.setText(value.getPassword());
                confirmPasswordEditText.setText(value.getConfirmPassword());
            }

            // One listener serves both boxes, so leaving either one checks the whole pair.
            passwordEditText.setOnFocusChangeListener(this);
            confirmPasswordEditText.setOnFocusChangeListener(this);

            passwordLayout.setCounterEnabled(field.getMinLength() > 0);
            confirmPasswordLayout.setCounterEnabled(field.getMinLength() > 0);
        }

    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (!hasFocus) {
            if (field != null && passwordEditText != null && confirmPasswordEditText != null) {
                PasswordConfirmPassword passwordConfirmPassword = new PasswordConfirmPassword(
                        passwordEditText.getText().toString(),
                        confirmPasswordEditText.getText().toString()
                );

                // The pair stored here is rebuilt by getValue() inside validate() from the same
                // two boxes.
                field.setValue(passwordConfirmPassword);
                validate();
            }
        }
    }

    /**
     * validate() calls this on failure, so a failed check shows its message under the password box
     * and never on the outer row or the confirm box; while passwordLayout is not yet found, the
     * call does nothing.
     */
    @Override
    public void setError(@Nullable CharSequence error) {
        // intercept error only on the password
        if (passwordLayout != null) {
            passwordLayout.setError(error);
        }
    }

    @Override
    public void setErrorEnabled(boolean enabled) {
        // Hides the outer row's error area and the password layout's error area; the confirm
        // layout is left as it is, since setError() never writes to it.
        super.setErrorEnabled(enabled);
        if (passwordLayout != null) {
            passwordLayout.setErrorEnabled(false);
        }
    }

    @Nullable
    @Override
    public PasswordConfirmPassword getValue() {
        // Both strings are taken untrimmed; with either box missing the value is null.
        if (passwordEditText != null && confirmPasswordEditText != null)
            return new PasswordConfirmPassword(
                    passwordEditText.getText().toString(),
                    confirmPasswordEditText.getText().toString()
            );

        return null;
    }
}
