/*
 * Builds a developer screen in code as a vertical list inside a ScrollView. The list holds
 * switches backed by Prefs flags, a navigation tester, a clock override, build and device details,
 * a database version reset and a crash button. onCreateView adds the rows in a fixed order; the
 * user roles arrive later from an RxJava query and are appended at the end. When
 * Util.isDebugMode() is false, onViewCreated hides the whole view and opens
 * TopSecretDialogFragment, which calls back into onActivityResult to reveal it. The date and time
 * pickers write the override into Prefs and refresh the button labels through
 * DateTimeDialogDismissHandler.
 */
package com.pritelor.core.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.pritelor.core.model.AppInfo;
import com.pritelor.core.model.AppInfoProvider;
import com.pritelor.core.model.Prefs;
import com.pritelor.core.model.Product;
import com.pritelor.core.user.DefaultRoleStore;
import com.pritelor.core.util.Log;
import com.pritelor.core.view.BarLayout;
import com.pritelor.push.PushAppComponent;
import com.jakewharton.processphoenix.ProcessPhoenix;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.fragments.AzimovFragmentImpl;
import com.selbero.azimov.model.Database;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.model.userData.UserData;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.selbero.azimov.util.SqliteDB;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.alert.AlertUtil;
import com.selbero.azimov.util.alert.IAlertBuilder;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * A fragment to allow changing developer flags.
 */

@SuppressLint("SetTextI18n")
public class Debug_Fragment extends AzimovFragmentImpl {

    /**
     * The view from onViewCreated, kept so onActivityResult can make it visible again after the
     * passphrase dialog has hidden it.
     */
    private View rootView;
    /**
     * Created in addDateTimeControls and written by updateDateTimeLabels, so those labels can only
     * be refreshed after the controls exist.
     */
    private Button dateButton;
    private Button timeButton;

    /**
     * Last text entered in the navigation dialog, used to prefill the next one; it lives only as
     * long as this fragment instance.
     */
    String navUrl = "";

    /**
     * Resolves the launcher activity of this app's own package and returns an intent aimed at it;
     * restartApp hands that intent to ProcessPhoenix as the entry point after the restart.
     */
    private static Intent buildRestartIntent(Context context) {
        // Make the activity task top of the stack and therefore new entry point.
        final Intent intent = new Intent(Intent.ACTION_MAIN, null);
        // NEW_TASK with CLEAR_TASK makes the relaunch replace the current back stack instead of
        // stacking on top of it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        final String thisPackageName = context.getPackageName();

        // Find Activity with Intent.CATEGORY_LAUNCHER in our package.
        // We'll use that as the new entry point.
        List<ResolveInfo> resolveInfoList = context.getPackageManager()
                .queryIntentActivities(intent, 0);
        // queryIntentActivities can return launcher activities from any installed app, so entries
        // are filtered by package name and the first match in this package wins.
        for (ResolveInfo resolveInfo : resolveInfoList) {
            ActivityInfo activityInfo = resolveInfo.activityInfo;
            if (activityInfo.packageName.equals(thisPackageName)) {
                // set the component name of intent to be 'our' entry point Activity
                intent.setComponent(new ComponentName(thisPackageName, activityInfo.name));
                return intent;
            }
        }
        // Reached when no launcher activity in this package resolves; restartApp runs this inside
        // its delayed task, so the exception surfaces there.
        throw new IllegalStateException(
                "Unable to determine default activity for " +
                        thisPackageName + ". " +
                        "Does an activity specify the DEFAULT category in its intent filter?");
    }

    /**
     * Appends a "User Roles" header and a padded text block holding the roles string to the
     * fragment's list, styled like the other rows.
     */
    private void showUserRoles(String roles) {
        // Show user roles in Debug Fragment
        if (getView() instanceof ScrollView) {
            // The cast only happens when the current view is the ScrollView built in onCreateView;
            // if the view is already gone, getView() is null and the roles are dropped.
            ScrollView scrollView = (ScrollView) getView();
            // Child 0 is the vertical LinearLayout that onCreateView placed inside the ScrollView.
            LinearLayout linearLayout = (LinearLayout) scrollView.getChildAt(0);
            Theme.GetColor color = Theme.GetColor.of(getContext());
            color.setDefaultRes(R.color.debug_text);
            // A null color means no theme value could be resolved, and the TextViews keep their
            // default text color.
            Integer textColor = color.asInteger();
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            TextView textView = new TextView(getContext());
            textView.setText("User Roles");
            if (textColor != null) {
                textView.setTextColor(textColor);
            }

            linearLayout.addView(textView, params);

            TextView message = new TextView(getContext());
            int padding = Util.dipToPixels(4);
            message.setText(roles);
            message.setPadding(padding, padding, padding, padding);

            if (textColor != null) {
                message.setTextColor(textColor);
            }

            linearLayout.addView(message, params);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * TopSecretDialogFragment calls this directly with result code 21342 when the passphrase
     * matches. The request code and data are not checked.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == 21342)
            rootView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        enableBusRegistration();
    }

    /**
     * The layout is built entirely in code, with no XML. Each helper appends its rows to the same
     * LinearLayout, so the order of the calls below is the order on screen.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Grab reference
        FragmentActivity activity = getActivity();
        // The 8 dp padding is converted to pixels by Util.dipToPixels before it is applied to all
        // four sides.
        ScrollView scrollView = new ScrollView(activity);
        int padding = Util.dipToPixels(8);
        scrollView.setPadding(padding, padding, padding, padding);
        LinearLayout linearLayout = new LinearLayout(activity);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(linearLayout);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Resolves the debug text color once, with R.color.debug_text as the fallback resource,
        // and passes the result to every helper.
        Theme.GetColor color = Theme.GetColor.of(activity);
        color.setDefaultRes(R.color.debug_text);
        Integer textColor = color.asInteger();

        addDebugModeSwitch(linearLayout, activity, textColor, params);
        addComingSoonSwitch(linearLayout, activity, textColor, params);
        addSslPinningSwitch(linearLayout, activity, textColor, params);
        addMinBuildVersionSwitch(linearLayout, activity, textColor, params);
        addHiddenFeedbackSwitch(linearLayout, activity, textColor, params);
        addAnalyticsSyncSwitch(linearLayout, activity, textColor, params);
        addNavButton(linearLayout);
        // addDateTimeControls must come before updateDateTimeLabels, because it creates dateButton
        // and timeButton; swapping them would dereference null fields.
        addDateTimeControls(linearLayout, activity, textColor, params);
        updateDateTimeLabels();
        // Starts an asynchronous query. Its result is delivered through the main-thread scheduler
        // after onCreateView has returned, so the roles block ends up below the crash button, not
        // at this position.
        loadUserRoles();
        addConfigurationInfo(linearLayout, activity, textColor, params);
        addClearDbVersionButton(linearLayout);
        addCrashButton(linearLayout);

        return scrollView;
    }

    /**
     * Stores the root view, then gates the screen when the app is not in debug mode.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.rootView = view;

        // In that case the whole list stays GONE until the passphrase dialog calls
        // onActivityResult with the matching code.
        if (!Util.isDebugMode()) {
            view.setVisibility(View.GONE);
            TopSecretDialogFragment dialog = new TopSecretDialogFragment();
            // The target fragment lets the dialog reach this instance through getTargetFragment().
            // Request code 1 is never read back.
            dialog.setTargetFragment(this, 1);
            dialog.show(getFragmentManager(), null);
        }
    }

    /**
     * Switch for the persisted debug-mode flag. Turning it on only stores the flag; turning it off
     * also resets the other developer flags and restarts the process.
     */
    private void addDebugModeSwitch(LinearLayout linearLayout, Context context, Integer
            textColor, LinearLayout.LayoutParams params) {
        Switch debugModeSwitch = new Switch(context);
        debugModeSwitch.setText("Debug Mode");
        if (textColor != null) {
            debugModeSwitch.setTextColor(textColor);
        }

        // The initial state is set before the listener is attached, so restoring the saved value
        // does not trigger a write or a restart.
        debugModeSwitch.setChecked(Prefs.getInstance().isDebugMode());
        debugModeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Prefs.getInstance().setDebugMode(isChecked);
                // Disabling goes through restartApp, which clears the other flags and the date
                // override before relaunching.
                if (!isChecked) {
                    restartApp();
                }
            }
        });
        linearLayout.addView(debugModeSwitch, params);
    }

    /**
     * Toggles the coming-soon PIDs flag in Prefs. The change is stored at once and no restart
     * follows.
     */
    private void addComingSoonSwitch(LinearLayout linearLayout, Context context, Integer
            textColor, LinearLayout.LayoutParams params) {
        Switch comingSoonPidsSwitch = new Switch(context);
        comingSoonPidsSwitch.setText("Show Coming Soon PIDs");
        if (textColor != null) {
            comingSoonPidsSwitch.setTextColor(textColor);
        }

        comingSoonPidsSwitch.setChecked(Prefs.getInstance().isComingSoonPidsShown());
        comingSoonPidsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Prefs.getInstance().setComingSoonPidsShown(isChecked);
            }
        });
        linearLayout.addView(comingSoonPidsSwitch, params);
    }

    /**
     * When checked, stores that SSL pinning is disabled. The label reads "Disable", so checked
     * means pinning is off.
     */
    private void addSslPinningSwitch(LinearLayout linearLayout, Context context, Integer
            textColor, LinearLayout.LayoutParams params) {
        Switch sslPinningSwitch = new Switch(context);
        sslPinningSwitch.setText("Disable SSL Pinning");
        if (textColor != null) {
            sslPinningSwitch.setTextColor(textColor);
        }

        sslPinningSwitch.setChecked(Prefs.getInstance().isSslPinningDisabled());
        sslPinningSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Prefs.getInstance().setSslPinningDisabled(isChecked);
            }
        });
        linearLayout.addView(sslPinningSwitch, params);
    }

    /**
     * The label mentions the minimum build version, but the switch reads and writes Prefs'
     * db-version-check-disabled flag.
     */
    private void addMinBuildVersionSwitch(LinearLayout linearLayout, Context context, Integer
            textColor, LinearLayout.LayoutParams params) {
        Switch dbVersionCheckSwitch = new Switch(context);
        dbVersionCheckSwitch.setText("Disable \"Minimum Android Build Version\" restriction");
        if (textColor != null) {
            dbVersionCheckSwitch.setTextColor(textColor);
        }

        dbVersionCheckSwitch.setChecked(Prefs.getInstance().isDbVersionCheckDisabled());
        dbVersionCheckSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Prefs.getInstance().setDbVersionCheckDisabled(isChecked);
            }
        });
        linearLayout.addView(dbVersionCheckSwitch, params);
    }

    /**
     * Stores the analytics instant-sync flag, which restartApp resets to false when debug mode is
     * switched off.
     */
    private void addAnalyticsSyncSwitch(LinearLayout linearLayout, Context context, Integer
            textColor, LinearLayout.LayoutParams params) {
        Switch analyticsSyncSwitch = new Switch(context);
        analyticsSyncSwitch.setText("Enable instant sync to Analytics");
        if (textColor != null) {
            analyticsSyncSwitch.setTextColor(textColor);
        }

        analyticsSyncSwitch.setChecked(Prefs.getInstance().isAnalyticsInstantSync());
        analyticsSyncSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Prefs.getInstance().setAnalyticsInstantSync(isChecked);
            }
        });
        linearLayout.addView(analyticsSyncSwitch, params);
    }

    /**
     * Stores the hidden-feedback flag. Like the other flags, restartApp resets it when debug mode
     * is turned off.
     */
    private void addHiddenFeedbackSwitch(LinearLayout linearLayout, Context context, Integer
            textColor, LinearLayout.LayoutParams params) {
        Switch hiddenFeedbackSwitch = new Switch(context);
        hiddenFeedbackSwitch.setText("Show hidden feedback");
        if (textColor != null) {
            hiddenFeedbackSwitch.setTextColor(textColor);
        }

        hiddenFeedbackSwitch.setChecked(Prefs.getInstance().isHiddenFeedbackShown());
        hiddenFeedbackSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Prefs.getInstance().setHiddenFeedbackShown(isChecked);
            }
        });
        linearLayout.addView(hiddenFeedbackSwitch, params);
    }

    /**
     * Uses the shared CrashOnClickListener, so a tap throws from throwCrash on the main thread.
     */
    private void addCrashButton(LinearLayout linearLayout) {
        Button crash = new Button(linearLayout.getContext());
        crash.setOnClickListener(CrashOnClickListener.INSTANCE);

        crash.setText("Crash!");
        linearLayout.addView(crash);
    }

    /**
     * Writes db_version = 1 into the "info" table. A null where clause means every row in that
     * table is updated.
     */
    private void addClearDbVersionButton(LinearLayout linearLayout) {
        Button clearDbVer = new Button(linearLayout.getContext());
        clearDbVer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContentValues values = new ContentValues();
                values.put("db_version", 1);
                SqliteDB sqliteDb = Database.getDatabase();
                // Nothing happens when either the database wrapper or its underlying SQLCipher
                // handle is null. The update runs synchronously on the main thread.
                if (sqliteDb != null) {
                    SQLiteDatabase db = sqliteDb.getDatabase();
                    if (db != null) {
                        db.update("info", values, null,
                                null);
                    }
                }
            }
        });

        clearDbVer.setText("Clear DB Version");
        linearLayout.addView(clearDbVer);
    }

    /**
     * Opens a dialog in which a URI can be typed and passed to ReplaceInfoUtil.handleNav, to test
     * navigation links by hand.
     */
    private void addNavButton(LinearLayout linearLayout) {
        Button nav = new Button(linearLayout.getContext());
        nav.setText(R.string.debug_open_nav);
        nav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final EditText input = new EditText(getContext());
                input.setTextColor(Color.BLACK);
                input.setText(navUrl);
                new AlertDialog.Builder(getActivity()).setView(input)
                        .setPositiveButton(R.string.go, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The raw text is stored before parsing, so malformed input is
                                // still prefilled the next time the dialog opens.
                                navUrl = String.valueOf(input.getText());
                                try {
                                    // URI.create throws IllegalArgumentException for text that is
                                    // not a valid URI. That case is logged under the fragment's
                                    // tag and the dialog simply closes.
                                    URI uri = URI.create(navUrl);
                                    ReplaceInfoUtil.handleNav(new Nav(uri));
                                } catch (IllegalArgumentException e) {
                                    Log.logTaggedMessage("Debug_Fragment", e.getMessage());
                                }
                            }
                        }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
            }
        });

        linearLayout.addView(nav, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup
                .LayoutParams.WRAP_CONTENT));
    }

    /**
     * Shows a toast, resets the developer flags in Prefs, then restarts the whole process one
     * second later.
     */
    private void restartApp() {
        AlertUtil.newToastBuilder()
                .setText("Restarting App")
                .setDuration(IAlertBuilder.Duration.SHORT)
                .show();

        // Reset values
        Prefs.getInstance().setComingSoonPidsShown(false);
        // Debug mode itself is not reset here, because the only caller has already stored it as
        // false.
        Prefs.getInstance().setSslPinningDisabled(false);
        Prefs.getInstance().setDbVersionCheckDisabled(false);
        Prefs.getInstance().setHiddenFeedbackShown(false);
        Prefs.getInstance().setAnalyticsInstantSync(false);
        // Null removes the date/time override, which updateDateTimeLabels shows as "Not set".
        Prefs.getInstance().setDebugDateTime(null);

        // Will cause a full restart after a second
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            // The application context is used because this runs a second later, when the fragment
            // may already be detached.
            Context context = Controller.getAppContext();
            // ProcessPhoenix starts the launcher activity from buildRestartIntent in a new
            // process. buildRestartIntent throws if no such activity resolves.
            ProcessPhoenix.triggerRebirth(context, buildRestartIntent(context));
        }, 1000);
    }

    /**
     * Adds a header and a BarLayout row holding the date button, the time button and Clear. The
     * first two open pickers whose results update the override in Prefs.
     */
    private void addDateTimeControls(LinearLayout linearLayout, Context context, Integer textColor, LinearLayout.LayoutParams params) {

        TextView textView = new TextView(context);
        textView.setText("Date and Time");
        if (textColor != null) {
            textView.setTextColor(textColor);
        }
        linearLayout.addView(textView, params);

        BarLayout barLayout = new BarLayout(context);
        linearLayout.addView(barLayout, params);

        // Stored in fields so updateDateTimeLabels and the picker callbacks can change their text
        // later.
        dateButton = new Button(context);
        dateButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showDatePicker();
            }
        });

        barLayout.addView(dateButton);

        timeButton = new Button(context);
        timeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showTimePicker();
            }
        });

        barLayout.addView(timeButton);

        Button clearButton = new Button(context);
        clearButton.setText("Clear");
        clearButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Clears the stored override, then refreshes both labels so they read "Not set".
                Prefs.getInstance().setDebugDateTime(null);
                updateDateTimeLabels();
            }
        });

        barLayout.addView(clearButton);
    }

    /**
     * Builds one multi-line text block of device, OS, app and data details from AppInfo, the push
     * service, the cache path and the registered modules. Each entry ends with "\n".
     */
    private void addConfigurationInfo(LinearLayout linearLayout, Context context, Integer textColor, LinearLayout.LayoutParams params) {

        TextView config = new TextView(context);
        config.setText("Configuration");
        if (textColor != null) {
            config.setTextColor(textColor);
        }
        linearLayout.addView(config, params);

        TextView configValue = new TextView(context);

        // AppInfo comes from the component that Product registers for AppInfoProvider.
        AppInfo appInfo = Product.getInstance().getAppComponent(AppInfoProvider.class).getAppInfo();

        StringBuilder sb = new StringBuilder();
        // Brand, device and model are joined by spaces on a single "Device:" line.
        sb.append("Device: ").append(appInfo.getBrand()).append(" ").append(appInfo.getDevice()).append(" ").append(appInfo.getModel()).append("\n");
        sb.append("OS: ").append(appInfo.getPlatformVersion()).append("\n");
        sb.append("Event Code: ").append(appInfo.getEventCode()).append("\n");
        sb.append("App Code: ").append(appInfo.getAppCode()).append("\n");
        sb.append("Cluster Group: ").append(appInfo.getClusterGroup()).append("\n");
        sb.append("Eventbase Product Version: ").append(appInfo.getProductVersion()).append("\n");
        sb.append("App Version: ").append(appInfo.getBuild()).append("\n");

        String scheduleVersionString = Integer.toString(appInfo.getScheduleVersion());
        if (Util.isNotEmpty(scheduleVersionString)) {
            // The prefix is "S " when Settings.isLiveApi() is true and "L " otherwise. The same
            // choice is repeated for the attendee version.
            String env = (Settings.isLiveApi()) ? "S " : "L ";
            sb.append("Schedule DB Version: ").append(env).append(scheduleVersionString).append("\n");
        }

        String attendeeVersion = appInfo.getAttendeeVersion();
        // The attendee version line is added only when Util.isNotEmpty accepts the string.
        if (Util.isNotEmpty(attendeeVersion)) {
            String env = (Settings.isLiveApi()) ? "S " : "L ";
            sb.append("Attendee DB Version: ").append(env).append(attendeeVersion).append("\n");
        }

        // The token is read synchronously from the push service registered as PushAppComponent.
        String deviceToken = Product.getInstance().getAppComponent(PushAppComponent.class)
                .getService()
                .getPushToken();

        // Null or empty tokens are left out, so the line appears only after a token exists.
        if (deviceToken != null && deviceToken.length() > 0) {
            sb.append("Push Device Token: ").append(deviceToken).append("\n");
        }

        String cacheFolder = Model.getCacheDirPath(context);
        // The cache folder line is skipped when Model.getCacheDirPath returns null or an empty
        // string.
        if (cacheFolder != null && cacheFolder.length() > 0) {
            sb.append("Cache folder: ").append(cacheFolder).append("\n");
        }

        sb.append("\n").append("Modules:").append("\n");

        // One indented line per module entry, in the map's iteration order; key "a" with value "b"
        // prints "    a (b)".
        for (Map.Entry<String, String> v: Product.getInstance().getModuleDescriptions().entrySet()) {
            sb.append("    ").append(v.getKey()).append(" (").append(v.getValue()).append(")").append("\n");
        }

        configValue.setText(sb.toString());
        if (textColor != null) {
            configValue.setTextColor(textColor);
        }
        int padding = Util.dipToPixels(4);
        configValue.setPadding(padding, padding, padding, padding);

        linearLayout.addView(configValue, params);
    }

    /**
     * Reads the roles on the io scheduler, formats each as "id: name", joins them with newlines
     * and hands the single string to showUserRoles on the main thread. Errors are only logged.
     */
    private void loadUserRoles() {

        new DefaultRoleStore(UserData.getInstance().getDatabase())
                .getRoles()
                .map(
                role -> role.getId() + ": " + role.getName()
                    )
                .toList()
                .map(roleStrings -> TextUtils.join("\n", roleStrings))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(roleString -> {
                    // Runs on the main thread via observeOn, which is required because
                    // showUserRoles adds views.
                    showUserRoles(roleString);
                        },
                        error -> Log.logTaggedMessage("Debug_Fragment", error.getMessage()));
    }

    /**
     * The handler is created here on the main thread and refreshes this fragment's labels after a
     * date is picked.
     */
    private void showDatePicker() {
        DatePickerFragment picker = new DatePickerFragment();
        picker.handler = new DateTimeDialogDismissHandler(this);
        picker.show(getActivity().getSupportFragmentManager(), "datePicker");
    }

    /**
     * Same flow as showDatePicker, with the time picker under the "timePicker" tag.
     */
    private void showTimePicker() {
        TimePickerFragment picker = new TimePickerFragment();
        picker.handler = new DateTimeDialogDismissHandler(this);
        picker.show(getActivity().getSupportFragmentManager(), "timePicker");
    }

    /**
     * Formats the stored override with the default-locale date and time styles; both labels read
     * "Not set" when there is no override.
     */
    private void updateDateTimeLabels() {
        Date date = Prefs.getInstance().getDebugDateTime();
        dateButton.setText((date == null) ? "Not set" : SimpleDateFormat.getDateInstance().format(date));
        timeButton.setText((date == null) ? "Not set" : SimpleDateFormat.getTimeInstance().format(date));
    }

    /**
     * Bridges picker callbacks back to this fragment. The pickers call dispatchMessage, which runs
     * handleMessage at once on the calling thread, without queuing.
     */
    private static class DateTimeDialogDismissHandler extends Handler {
        final Debug_Fragment fragment;

        DateTimeDialogDismissHandler(Debug_Fragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Holds a strong reference to the fragment and updates its buttons even if its view
            // has since been replaced.
            fragment.updateDateTimeLabels();
        }
    }

    /**
     * The throw is not caught, so a click on the crash button ends the process with this
     * exception.
     */
    static void throwCrash(View view) {
        throw new IllegalStateException("Crashed!");
    }

    /**
     * Passphrase prompt shown when debug mode is off. A matching entry reveals the target
     * fragment's view.
     */
    public static final class TopSecretDialogFragment extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final EditText input = new EditText(getContext());
            input.setTextColor(Color.BLACK);

            return new AlertDialog.Builder(getActivity())
                    .setView(input)
                    .setPositiveButton(R.string.go, (dialog, which) -> {
                        // The entered text must match the fixed string exactly, case included. Any
                        // other input just closes the dialog and leaves the screen hidden.
                        if (input.getText().toString().equals("YOUR_DEBUG_PASSPHRASE")) {
                            // Calls the target's onActivityResult directly with code 21342. This
                            // depends on setTargetFragment having been called in onViewCreated.
                            getTargetFragment().onActivityResult(0, 21342, null);
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                        dialog.dismiss();
                    })
                    .create();
        }

    }

    /**
     * The picker opens on today's date, not on the stored debug date. The handler field, when
     * set, is notified after a date is chosen.
     */
    public static class DatePickerFragment extends DialogFragment
            implements DatePickerDialog.OnDateSetListener {

        Handler handler;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            // Create a new instance of DatePickerDialog and return it
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        /**
         * Keeps the time of day from the stored override and replaces only the date. With no
         * override, the time becomes 12:00, while seconds and milliseconds come from the current
         * moment. Month follows Calendar's zero-based numbering, so index 0 is January.
         */
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            Calendar c = Calendar.getInstance();
            Date datetime = Prefs.getInstance().getDebugDateTime();

            if (datetime != null) {
                c.setTime(datetime);
            }
            else {
                c.set(Calendar.HOUR_OF_DAY, 12);
                c.set(Calendar.MINUTE, 0);
            }

            c.set(Calendar.YEAR, year);
            c.set(Calendar.MONTH, month);
            c.set(Calendar.DAY_OF_MONTH, day);

            Prefs.getInstance().setDebugDateTime(c.getTime());

            if (this.handler != null) {
                // dispatchMessage runs the handler synchronously, so the labels update before this
                // method returns.
                this.handler.dispatchMessage(new Message());
            }
        }
    }

    /**
     * Picker that changes only the hour and minute of the debug override. Its handler field works
     * the same way as in DatePickerFragment.
     */
    public static class TimePickerFragment extends DialogFragment
            implements TimePickerDialog.OnTimeSetListener {

        Handler handler;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current time as the default values for the picker
            final Calendar c = Calendar.getInstance();
            // The dialog opens on the current time, not the stored override, and follows the
            // device's 12- or 24-hour setting.
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int minute = c.get(Calendar.MINUTE);

            // Create a new instance of TimePickerDialog and return it
            return new TimePickerDialog(getActivity(), this, hour, minute,
                    DateFormat.is24HourFormat(getActivity()));
        }

        /**
         * Keeps the date from the stored override and replaces the hour and minute. Seconds and
         * milliseconds carry over from the stored value, or from now when none is set.
         */
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

            Calendar c = Calendar.getInstance();
            Date datetime = Prefs.getInstance().getDebugDateTime();
            // With no stored override, the date used is today's, from Calendar.getInstance().
            if (datetime != null) {
                c.setTime(datetime);
            }

            c.set(Calendar.HOUR_OF_DAY, hourOfDay);
            c.set(Calendar.MINUTE, minute);

            Prefs.getInstance().setDebugDateTime(c.getTime());

            if (this.handler != null) {
                this.handler.dispatchMessage(new Message());
            }
        }
    }
}
