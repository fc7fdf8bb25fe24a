/*
 * Hosts the create-account form and acts as the view for CreateAccountPresenter. onViewCreated
 * builds a GenericCreateAccountDataBinder over the row container, and onActivityCreated asks the
 * presenter to restore or load the fields, which come back through showData. The submit button
 * validates through the binder and hands its fields to the presenter, which drives showLoading,
 * hideLoading and onAccountCreated. The progress dialog reference and the binder are the state
 * shared between these callbacks.
 */
package com.pritelor.screen.createaccount;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.activity.ComponentActivity;
import androidx.fragment.app.DialogFragment;

import com.pritelor.config.SEMANTICS;
import com.pritelor.core.fragment.MVPAzimovFragmentImpl;
import com.pritelor.core.interfaces.IMvpView;
import com.pritelor.screen.createaccount.field.CreateAccountField;
import com.pritelor.screen.createaccount.fieldview.GenericCreateAccountFieldViewFactory;
import com.pritelor.screen.createaccount.validator.GenericCreateAccountFieldValidatorFactory;
import com.selbero.azimov.R;
import com.selbero.azimov.util.alert.AlertUtil;
import com.selbero.azimov.controllers.DialogController;

import java.util.List;

/**
 * Display form for creating a new account
 */
public class CreateAccountFragment extends MVPAzimovFragmentImpl implements CreateAccountView {

    /**
     * Created in onViewCreated and set to null in onDestroy; callers check for null so late
     * deliveries after destruction are ignored.
     */
    private CreateAccountDataBinder dataBinder;

    /**
     * Holds the most recent dialog from showLoading so hideLoading or onAccountCreated can dismiss
     * it.
     */
    private DialogFragment progressDialog;

    private void navigateBack() {
        ComponentActivity activity = getActivity();
        if (activity != null) {
            activity.onBackPressed();
        }
    }

    /**
     * Fields arriving before onViewCreated or after onDestroy are dropped, because the binder is
     * null then.
     */
    public void showData(List<CreateAccountField> fields) {
        CreateAccountDataBinder binder = this.dataBinder;
        if (binder != null) {
            binder.setFields(fields);
        }
    }

    @Override
    protected IMvpView createMvpView() {
        // Returns this fragment, so the presenter talks to it through the CreateAccountView
        // interface.
        return asView();
    }

    @Override
    public void onAccountCreated() {

        // dismiss dialog
        DialogFragment dialog = this.progressDialog;
        if (dialog != null) {
            // Dismissing while allowing state loss avoids an exception when the result arrives
            // after the fragment's state has been saved.
            dialog.dismissAllowingStateLoss();
        }

        // return to the previous screen
        navigateBack();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((CreateAccountPresenter) presenter).restoreState(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.menu_create_user, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_create_user, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.dataBinder = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_item_cancel) {
            navigateBack();
        }
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        ((CreateAccountPresenter) presenter).saveState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ViewGroup container = view.findViewById(R.id.ll_rows);

        GenericCreateAccountFieldViewFactory viewFactory = new GenericCreateAccountFieldViewFactory(getContext());
        GenericCreateAccountFieldValidatorFactory validatorFactory = new GenericCreateAccountFieldValidatorFactory();
        // The binder owns the container's child views; each call to setFields rebuilds them.
        this.dataBinder = new GenericCreateAccountDataBinder(container, viewFactory, validatorFactory);

        Button btnAction = view.findViewById(R.id.btn_action);
        btnAction.setText(SEMANTICS.createAccountSubmitButtonTitle());
        btnAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CreateAccountDataBinder dataBinder = CreateAccountFragment.this.dataBinder;
                if (dataBinder != null) {
                    // Nothing is sent unless every field view and every confirmation pair passes,
                    // in which case the views show their own errors instead.
                    if (dataBinder.validate()) {
                        ((CreateAccountPresenter) presenter).createAccount(dataBinder.getFields());
                    }
                }
            }
        });
    }

    @Override
    public void showError(Throwable error) {
        // Shows only the throwable's message as a toast.
        AlertUtil.newToastBuilder().setText(error.getMessage()).show();
    }

    @Override
    public void hideLoading() {

        // dismiss dialog
        DialogFragment dialog = this.progressDialog;
        if (dialog != null) {
            dialog.dismissAllowingStateLoss();
        }
    }

    @Override
    protected CreateAccountPresenter createPresenter() {
        // The activity gives the presenter a main-looper handler; the casts to
        // CreateAccountPresenter elsewhere depend on this return type.
        return new CreateAccountPresenter(getActivity());
    }

    protected CreateAccountView asView() {
        return this;
    }

    @Override
    public void showLoading() {
        // Replaces any earlier reference, so only the latest dialog can be dismissed later.
        this.progressDialog = DialogController.showBlankProgressDialog();
    }
}
