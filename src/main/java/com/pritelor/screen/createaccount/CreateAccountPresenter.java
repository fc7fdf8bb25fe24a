/*
 * Supplies the create-account fields to the view and submits them to the attendee API.
 * restoreState either reads the field list from a saved bundle or, failing that, builds it in the
 * background from CONFIG.createAccountFields(). saveState writes the same list back, keeping a
 * configuration change from reloading it. createAccount shows loading, calls the API and then, on
 * the main thread, either reports success or hides loading.
 */
package com.pritelor.screen.createaccount;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;

import com.pritelor.config.CONFIG;
import com.pritelor.core.presenter.MvpPresenter;
import com.pritelor.screen.createaccount.field.CreateAccountField;
import com.pritelor.screen.createaccount.field.CreateAccountFieldFactory;
import com.selbero.azimov.interfaces.OnFinishListener;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.util.Util;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Presenter for creating an account
 */
public class CreateAccountPresenter extends MvpPresenter<CreateAccountView> {

    /**
     * Single bundle key for the parcelable field list.
     */
    private static final String BUNDLE = "com.pritelor.screen.createaccount.CreateAccountPresenter";

    private final Handler handler;

    private final CreateAccountFieldFactory fieldFactory = new CreateAccountFieldFactory();

    /**
     * Null until restored or loaded; saveState writes whatever it holds, including null.
     */
    private ArrayList<CreateAccountField> fields = null;

    public CreateAccountPresenter(Activity activity) {
        this.handler = new Handler(activity.getMainLooper());
    }

    public void saveState(Bundle bundle) {
        if (bundle != null) {
            // The list is stored as parcelables, so each field must be Parcelable for this to
            // work.
            bundle.putParcelableArrayList(BUNDLE, this.fields);
        }
    }

    public void restoreState(Bundle bundle) {
        if (bundle != null) {
            this.fields = bundle.getParcelableArrayList(BUNDLE);
            CreateAccountView view = getView();
            if (view != null) {
                // Called even when the bundle had no list under this key, in which case showData
                // receives null and the binder shows no fields.
                view.showData(this.fields);
            }
        }

        // if could not restore, load asynchronously
        if (this.fields == null) {
            new AsyncTask<Void, Void, ArrayList<CreateAccountField>>() {

                @Override
                protected ArrayList<CreateAccountField> doInBackground(Void... params) {
                    return fieldFactory.createFields(CONFIG.createAccountFields());
                }

                @Override
                protected void onPostExecute(final ArrayList<CreateAccountField> result) {
                    super.onPostExecute(result);

                    // Stored before delivery so a later saveState keeps the loaded list.
                    fields = result;

                    // deliver the fields on the main looper
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            CreateAccountView view = getView();
                            if (view != null) {
                                view.showData(result);
                            }
                        }
                    });
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    public void createAccount(Collection<CreateAccountField> fields) {
        CreateAccountView view = getView();
        if (view != null) {
            view.showLoading();
        }

        // The listener may be called on another thread, so the view is only touched inside
        // runOnMainThread.
        AttendeeApi.getInstance().onCreateAccountFields(fields, new OnFinishListener() {
            @Override
            public void onFinish(final Boolean result) {
                Util.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        CreateAccountView view = getView();
                        if (view != null) {
                            // A null result counts as failure and only hides the loading dialog;
                            // no error is shown.
                            if (result != null && result) {
                                view.onAccountCreated();
                            } else {
                                view.hideLoading();
                            }
                        }

                    }
                });
            }
        });
    }
}
