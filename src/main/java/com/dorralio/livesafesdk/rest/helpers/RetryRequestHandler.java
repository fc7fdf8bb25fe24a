/*
 * Runs RxJava requests for a screen and, when one fails, offers the user a retry. Each make
 * overload subscribes onSuccess and sends errors to the matching handleError. That method shows an
 * AlertDialog with the failure message, a Retry button that subscribes to the same request again,
 * and a Cancel button that closes the dialog and, where given, calls onFailure. A retry that fails
 * again opens a new dialog through handleError, so the user can retry any number of times. The
 * Activity is held weakly, and no dialog is shown once it has been collected or is finishing.
 */
package com.dorralio.livesafesdk.rest.helpers;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.dorralio.livesafesdk.R;

import java.lang.ref.WeakReference;

import rx.Observable;
import rx.Single;
import rx.functions.Action0;
import rx.functions.Action1;

public class RetryRequestHandler {

    /**
     * Held weakly so that a pending request does not keep a closed Activity in memory; each
     * handleError checks get() before building a dialog.
     */
    private WeakReference<Activity> activity;

    public RetryRequestHandler(Activity activity) {
        this.activity = new WeakReference<>(activity);
    }

    /**
     * With no message and no onFailure, the dialog uses the default server error text and Cancel
     * only closes it.
     */
    public <T> void make(final Observable<T> request, final Action1<T> onSuccess) {
        request
            .subscribe(onSuccess, new Action1<Throwable>() {
                @Override
                public void call(final Throwable throwable) {
                    handleError(throwable, request, onSuccess);
                }
            });
    }

    /**
     * The default error text is used, and onFailure runs when the user presses Cancel on the first
     * dialog.
     */
    public <T> void make(final Observable<T> request, final Action1<T> onSuccess, final Action1<Void> onFailure) {
        request
                .subscribe(onSuccess, new Action1<Throwable>() {
                    @Override
                    public void call(final Throwable throwable) {
                        handleError(throwable, request, onSuccess, onFailure);
                    }
                });
    }

    /**
     * failureMessage becomes the dialog text; Cancel closes the dialog and runs no further
     * callback.
     */
    public <T> void make(final Observable<T> request, final Action1<T> onSuccess, final String failureMessage) {
        request
                .subscribe(onSuccess, new Action1<Throwable>() {
                    @Override
                    public void call(final Throwable throwable) {
                        handleError(throwable, request, onSuccess, failureMessage);
                    }
                });
    }


    public <T> void make(final Observable<T> request, final Action1<T> onSuccess, final Action1<Void> onFailure, final String failureMessage) {
        request
                .subscribe(onSuccess, new Action1<Throwable>() {
                    @Override
                    public void call(final Throwable throwable) {
                        handleError(throwable, request, onSuccess, onFailure, failureMessage);
                    }
                });
    }


    /**
     * Single counterpart of the four-argument Observable overload, with the same dialog and the
     * same Cancel behaviour.
     */
    public <T> void make(final Single<T> request, final Action1<T> onSuccess, final Action1<Void> onFailure, final String failureMessage) {
        request
                .subscribe(onSuccess, new Action1<Throwable>() {
                    @Override
                    public void call(final Throwable throwable) {
                        handleError(throwable, request, onSuccess, onFailure, failureMessage);
                    }
                });
    }

    /**
     * Handles failed retries of a Single. The dialog keeps the caller's message, but Cancel only
     * closes it because no onFailure is passed along.
     */
    private <T> void handleError(Throwable throwable, final Single<T> request, final Action1<T> onSuccess, final String failureMessage) {
        throwable.printStackTrace();

        // Checks that the reference was set and that the Activity still exists and is not
        // finishing, since the dialog needs a live Activity window.
        if (activity != null && activity.get() != null && !activity.get().isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity.get());
            builder.setMessage(failureMessage);
            builder.setPositiveButton(R.string.error_contacting_server_retry, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    request
                            .doAfterTerminate(new Action0() {
                                @Override
                                public void call() {
                                    dialog.dismiss();
                                }
                            })
                            .subscribe(onSuccess, new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                    // A second failure opens a fresh dialog through this same
                                    // overload, carrying the same message.
                                    handleError(throwable, request, onSuccess, failureMessage);
                                }
                            });
                }
            });
            builder.setNegativeButton(R.string.cancel_text, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.setCancelable(true);
            builder.create().show();
        }
    }

    /**
     * Handles failed retries of an Observable that came with a message; Cancel just closes the
     * dialog.
     */
    private <T> void handleError(Throwable throwable, final Observable<T> request, final Action1<T> onSuccess, final String failureMessage) {
        throwable.printStackTrace();

        if (activity != null && activity.get() != null && !activity.get().isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity.get());
            builder.setMessage(failureMessage);
            builder.setPositiveButton(R.string.error_contacting_server_retry, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    request
                            .doOnUnsubscribe(new Action0() {
                                @Override
                                public void call() {
                                    dialog.dismiss();
                                }
                            })
                            .subscribe(onSuccess, new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                    handleError(throwable, request, onSuccess, failureMessage);
                                }
                            });
                }
            });
            builder.setNegativeButton(R.string.cancel_text, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.setCancelable(true);
            builder.create().show();
        }
    }

    // Uses the default server error message
    private <T> void handleError(Throwable throwable, final Observable<T> request, final Action1<T> onSuccess, final Action1<Void> onFailure) {
        // If the Activity is gone, this overload does nothing at all: it prints no stack trace and
        // does not call onFailure.
        if (activity != null && activity.get() != null && !activity.get().isFinishing()) {
            // Resolves the default text from the Activity's resources so that the message-based
            // overload can show it.
            handleError(throwable, request, onSuccess, onFailure,
                    activity.get().getString(R.string.error_contacting_server_message));
        }
    }

    private <T> void handleError(Throwable throwable, final Observable<T> request, final Action1<T> onSuccess, final Action1<Void> onFailure, final String failureMessage) {
        throwable.printStackTrace();

        if (activity != null && activity.get() != null && !activity.get().isFinishing()) {

            AlertDialog.Builder builder = new AlertDialog.Builder(activity.get());
            builder.setMessage(failureMessage);
            builder.setPositiveButton(R.string.error_contacting_server_retry, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    request
                            .doOnUnsubscribe(new Action0() {
                                @Override
                                public void call() {
                                    dialog.dismiss();
                                }
                            })
                            .subscribe(onSuccess, new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                    // A failed retry goes to the overload without onFailure, so
                                    // Cancel on any later dialog does not call onFailure.
                                    handleError(throwable, request, onSuccess, failureMessage);
                                }
                            });
                }
            });
            builder.setNegativeButton(R.string.cancel_text, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // onFailure receives null because its type is Void.
                    onFailure.call(null);
                }
            });
            // Cancelable lets the back key close the dialog without running either button, so
            // onFailure is skipped on that path.
            builder.setCancelable(true);
            builder.create().show();
        }
    }


    private <T> void handleError(Throwable throwable, final Single<T> request, final Action1<T> onSuccess, final Action1<Void> onFailure, final String failureMessage) {
        throwable.printStackTrace();

        if (activity != null && activity.get() != null && !activity.get().isFinishing()) {

            AlertDialog.Builder builder = new AlertDialog.Builder(activity.get());
            builder.setMessage(failureMessage);
            builder.setPositiveButton(R.string.error_contacting_server_retry, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Same flow as the Observable version, except the dialog closes after the
                    // retried Single terminates.
                    request
                            .doAfterTerminate(new Action0() {
                                @Override
                                public void call() {
                                    dialog.dismiss();
                                }
                            })
                            .subscribe(onSuccess, new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                    handleError(throwable, request, onSuccess, failureMessage);
                                }
                            });
                }
            });
            builder.setNegativeButton(R.string.cancel_text, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    onFailure.call(null);
                }
            });
            builder.setCancelable(true);
            builder.create().show();
        }
    }

    /**
     * Default-message variant used by make(request, onSuccess); its retries loop back here.
     */
    private <T> void handleError(Throwable throwable, final Observable<T> request, final Action1<T> onSuccess) {
        throwable.printStackTrace();

        if (activity != null && activity.get() != null && !activity.get().isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity.get());
            builder.setMessage(R.string.error_contacting_server_message);
            builder.setPositiveButton(R.string.error_contacting_server_retry, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    request
                            .doOnTerminate(new Action0() {
                                @Override
                                public void call() {
                                    dialog.dismiss();
                                }
                            })
                            .subscribe(onSuccess, new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                    handleError(throwable, request, onSuccess);
                                }
                            });
                }
            });
            builder.setNegativeButton(R.string.cancel_text, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.setCancelable(true);
            builder.create().show();
        }
    }
}
