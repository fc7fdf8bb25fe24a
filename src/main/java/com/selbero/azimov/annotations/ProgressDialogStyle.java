package com.selbero.azimov.annotations;

import android.app.ProgressDialog;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The styles a progress dialog can take; its class name keys the style in the dialog's arguments.
 */
@Retention(RetentionPolicy.SOURCE)
@IntDef({ProgressDialog.STYLE_SPINNER, ProgressDialog.STYLE_HORIZONTAL})
public @interface ProgressDialogStyle {
}
