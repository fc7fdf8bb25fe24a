/*
 * Base for one create-account form row: a Material text-input layout that inflates a subclass
 * layout into itself, finds its child views, and after bind() fills them from a typed field and
 * checks them with a validator of the same type. Subclasses supply the layout, the view lookup,
 * the type and the value reading. validate() pushes the current value into the field and shows or
 * clears the validator's error. Saved instance state is dropped for the row and its children, so
 * the shown content comes from the bound field rather than from the framework.
 */
package com.pritelor.screen.createaccount.fieldview;

import android.content.Context;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pritelor.screen.createaccount.field.CreateAccountField;
import com.pritelor.screen.createaccount.field.InvalidCreateAccountFieldTypeException;
import com.pritelor.screen.createaccount.validator.CreateAccountFieldValidator;
import com.google.android.material.textfield.TextInputLayout;

public abstract class CreateAccountFieldView<T> extends TextInputLayout implements View.OnFocusChangeListener {

    protected CreateAccountField<T> field;
    private CreateAccountFieldValidator<T> validator;

    public CreateAccountFieldView(@NonNull Context context) {
        super(context);
        init();
    }

    private void init() {
        // views should be wide
        this.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Inflation and findViews() run inside the superclass constructor, before any subclass
        // constructor body; subclass view fields must keep no initializer, or it would overwrite
        // what findViews() set.
        LayoutInflater.from(getContext()).inflate(getLayoutId(), this, true);
        findViews();

        if (field != null) {
            bindViews();
        }
    }

    @LayoutRes
    protected abstract int getLayoutId();

    public void bind(@NonNull CreateAccountField<T> field, @NonNull CreateAccountFieldValidator<T> validator) {
        this.field = field;
        this.validator = validator;

        // Both checks compare against the subclass type, so binding an email view to a text field
        // throws.
        if (!getType().equals(field.getType())) {
            throw new InvalidCreateAccountFieldTypeException(getType(), field.getType());
        }

        if (!getType().equals(validator.getType())) {
            throw new InvalidCreateAccountFieldTypeException(getType(), validator.getType());
        }
        bindViews();
    }

    protected abstract void findViews();

    protected abstract void bindViews();

    @NonNull
    protected abstract CreateAccountField.Type getType();

    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        super.dispatchThawSelfOnly(container);
    }

    @Override
    protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
        // Freezes only this view, so the child EditTexts and checkboxes store no state of their
        // own.
        super.dispatchFreezeSelfOnly(container);
    }

    @Nullable
    @Override
    public Parcelable onSaveInstanceState() {
        // state of this view is not kept
        super.onSaveInstanceState();
        // The super call is still needed because the framework checks that it was made; returning
        // null stores nothing.
        return null;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Passing null meets the same super-call rule on restore while restoring nothing.
        super.onRestoreInstanceState(null);
    }

    public CreateAccountField<T> getField() {
        return field;
    }

    public abstract @Nullable T getValue();

    public boolean validate() {
        T value = getValue();

        if (field != null) {
            field.setValue(value);
        }

        boolean validates = field != null && validator.validate(field);

        // A failure shows the validator's message; success hides the error area entirely rather
        // than just blanking its text.
        if (!validates) {
            setError(validator.getErrorMessage());
        } else {
            setErrorEnabled(false);
        }

        return validates;
    }

}
