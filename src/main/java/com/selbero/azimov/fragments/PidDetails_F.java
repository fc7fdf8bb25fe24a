/*
 * Shows the details page for one Pid taken from the fragment arguments and lets the user open it.
 * onCreate reads the Pid, sets the tag and registers a local login receiver. onInitState then
 * stacks a header, launch button, registration, dates, website and description into the base
 * layout, and most sections are skipped when their data is empty. Opening goes through launchPid,
 * which points Model at the Pid's database before it notifies the launch listener. The launch
 * button may first ask for login or a passcode. The static helpers check a comma-separated pref
 * list of cached event ids.
 */
package com.selbero.azimov.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pritelor.core.model.Prefs;
import com.pritelor.core.model.Product;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.model.Pid;
import com.selbero.azimov.model.PrefsGlobal;
import com.selbero.azimov.model.Theme.DrawableBuilder;
import com.selbero.azimov.model.baseDb.CachePidTable;
import com.selbero.azimov.multievent.MultiEventOnLaunchPidSelectedListener;
import com.selbero.azimov.multievent.OnLaunchPidSelectedListener;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.util.CustomFont;
import com.selbero.azimov.util.ImageUtil.PopulateImageView;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.MultiEventDateUtil;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.ViewUtil;
import com.selbero.azimov.util.ViewUtil.MakeRowItem;
import com.selbero.azimov.util.ViewUtil.MakeSectionHeaderItem;
import com.selbero.azimov.view.AzimovTextView;

/**
 * Class that represents the PID description view
 *
 */
public class PidDetails_F extends Azimov_F {

    // Pid
    protected Pid pid;

    // Inflater
    private LayoutInflater inflater;

    // Launch listener
    private OnLaunchPidSelectedListener launchListener;

    /**
     * Login broadcast receiver
     */
    private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // Any broadcast on the login action registered in onCreate goes straight to the launch
            // listener. launchListener is set in onAttach, which runs before onCreate registers
            // this receiver.
            launchListener.onLaunchPidSelected(pid);
        }
    };

    /**
     * Determine if an event is cached
     *
     * @param eventId event id
     * @return true if its cached
     */
    public static boolean isCachedEvent(String eventId) {
        // Starts false and stays false when the pref is missing. The loop keeps scanning after a
        // match, so the result depends only on whether any entry equals eventId.
        boolean isCached = false;
        if (PrefsGlobal.getInstance().contains("PREF_CACHE_MY_EVENTS")) {
            String cache = PrefsGlobal.getInstance().getString("PREF_CACHE_MY_EVENTS", "()");
            // Removes every parenthesis and splits on commas: a stored "(12,34)" yields "12" and
            // "34", so eventId "34" matches. Entries are not trimmed, so "(12, 34)" yields " 34",
            // which "34" does not match.
            String[] events = cache.replace("(", "").replace(")", "").split(",");
            for (String event : events) {
                // eventId must be non-null, because equals is called on it; isCurrentPidCached
                // keeps null away from here.
                if (eventId.equals(event)) {
                    isCached = true;
                }
            }
        }
        return isCached;
    }

    protected void updateTitle() {
        // Builds the base tag from a fixed prefix and the Pid title, so it needs pid to be set
        // first, as onCreate does before calling it.
        tag = "Multi-Event Picker" + pid.getTitle();
    }

    /**
     * Add the EVENT description section
     *
     * @param container
     */
    protected void addDescriptionSection(LinearLayout container) {
        // check if there is a desscription
        final String description = pid.getDescription();
        // A null or empty description adds nothing, neither the header nor the text.
        if (!TextUtils.isEmpty(description)) {
            // make the header
            final MakeSectionHeaderItem sectionHeaderBuilder = MakeSectionHeaderItem.ofResource(getContext(), R.string.multievent_detail_heading_description);
            sectionHeaderBuilder.setTitle("multievent_");
            container.addView(sectionHeaderBuilder.build());

            // make the description text
            container.addView(ViewUtil.createShowMoreView(getContext(), description, 300));
        }
    }

    /**
     * Launch the PID
     */
    protected void launchPid() {
        // Model's database name and original id are set, and the cache table's access timestamp is
        // updated, before the listener is called, so the listener runs with Model already pointing
        // at this Pid.
        Model.setDbName(pid.getId());
        Model.setCurrentPidOriginalId(pid.getOriginalId());
        CachePidTable.getInstance(Controller.getAppContext()).updateAccessTimestamp(pid.getId());
        launchListener.onLaunchPidSelected(pid);
    }

    /**
     * Add the header to the view
     *
     * @param scrollView
     */
    protected void addHeader(LinearLayout scrollView) {
        // A boolean resource picks the header layout: the default details header with thumbnail
        // and name, or a full-width picture with an optional bold title below it.
        if (getResources().getBoolean(R.bool.CONFIG_multievent_detail_header_use_thumb)) {
            final View header = ViewUtil.createDefaultDetailsHeader(getActivity());
            final PopulateImageView thumbPopulateImageView = PopulateImageView.of((ImageView) (header.findViewById(R.id.thumb)),
                    pid.getPictureThumb());
            thumbPopulateImageView.setPlaceholder(ViewUtil.createPlaceholder(getContext(), ViewUtil.PLACEHOLDER_TYPE.GENERIC));
            thumbPopulateImageView.setNoFade(true);
            thumbPopulateImageView.load();
            ((TextView) header.findViewById(R.id.header_name))
                    .setText(pid.getTitle());
            scrollView.addView(header);
        } else {
            //Add the header image
            final ImageView headerImage = new ImageView(getActivity(), null);
            // Adjusting view bounds lets the image keep its aspect ratio when it is sized to the
            // layout width.
            headerImage.setAdjustViewBounds(true);

            final DrawableBuilder header = DrawableBuilder.of(getContext());
            header.setDefaultRes(R.drawable.multievent_header);
            // The themed default header drawable serves as the placeholder while the Pid picture
            // loads.
            final Drawable headerImg = header.build();

            final PopulateImageView headerPopulateImageView = PopulateImageView.of(headerImage,
                    pid.getPictureUrl());
            //use default as placehlder
            headerPopulateImageView.setPlaceholder(headerImg);

            headerPopulateImageView.setNoFade(true);
            headerPopulateImageView.load();
            scrollView.addView(headerImage);

            //add the title
            if (pid.getTitle() != null) {
                // Unlike the thumbnail branch, this branch creates a title view only when the
                // title is non-null.
                final AzimovTextView titleView = new AzimovTextView(getActivity());
                titleView.setLayoutParams(new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT,
                        AbsListView.LayoutParams.WRAP_CONTENT));
                titleView.setText(pid.getTitle());
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
                // 10 dp converted to pixels, used for the left and right padding only.
                int padding = Util.dipToPixels(10);
                titleView.setPadding(padding, 0, padding, 0);

                //Titles should be bold
                CustomFont.getInstance(getActivity()).applyCustomFontStyle(titleView, Typeface.BOLD);
                scrollView.addView(titleView);
            }
        }
    }

    /**
     * Does this Event require login?
     *
     * @return true if login is required
     */
    protected boolean requiresLogin() {
        // Login is needed when the product requires it everywhere, or when this Pid needs it and
        // AttendeeApi has no sync account yet. A Pid that needs login becomes open once such an
        // account exists.
        return Product.getInstance().isLoginRequired() || (pid.needsLogin() && !AttendeeApi.getInstance().hasSyncAccount());
    }

    /**
     * Add the dates section
     *
     * @param scrollView
     */
    protected void addDatesSection(LinearLayout scrollView) {
        final String nl = "\n";
        // Each part that is present is appended, with a newline only after the first one. A start
        // date plus venue "Hall" gives "<start line>\n<venue label>: Hall". With no parts the
        // string stays empty and no section is added.
        String title = "";
        // if we need to add the start/end date
        if (getResources().getBoolean(R.bool.CONFIG_multievent_main_show_dates)) {
            // The start and end dates each appear only when the dates flag is on and that value is
            // non-empty, so either one can appear without the other.
            if (!TextUtils.isEmpty(pid.getTimeStart())) {
                title += (TextUtils.isEmpty(title) ? "" : nl)
                        + getString(R.string.multievent_detail_start_date_x, MultiEventDateUtil.getMonthDayYear(pid.getTimeStart()));
            }
            if (!TextUtils.isEmpty(pid.getTimeStop())) {
                title += (TextUtils.isEmpty(title) ? "" : nl)
                        + getString(R.string.multievent_detail_end_date_x, MultiEventDateUtil.getMonthDayYear(pid.getTimeStop()));
            }
        }

        // add venue if set
        if (!TextUtils.isEmpty(pid.getVenue())) {
            title += (TextUtils.isEmpty(title) ? "" : nl)
                    + getString(R.string.venue) + ": " + pid.getVenue();
        }

        // check if we need to show city
        if (getResources().getBoolean(R.bool.CONFIG_multievent_main_show_city)
                && !TextUtils.isEmpty(pid.getCity())) {
            title += (TextUtils.isEmpty(title) ? "" : nl)
                    + getString(R.string.multievent_detail_location_x, pid.getCity());
        }

        // check we have something to show
        if (!TextUtils.isEmpty(title)) {
            // section header
            final MakeSectionHeaderItem sectionHeaderBuilder = MakeSectionHeaderItem.ofResource(getContext(), R.string.multievent_detail_heading_about);
            sectionHeaderBuilder.setTitle("multievent_");
            scrollView.addView(sectionHeaderBuilder.build());
            final View dateView = ViewUtil.createShowMoreView(getContext(), title, 10);
            TextView viewV = (TextView) dateView.findViewById(R.id.descriptionText);
            // The show-more view's inner descriptionText is recoloured with the details row title
            // colour.
            viewV.setTextColor(ContextCompat.getColor(getContext(),
                    R.color.multievent_details_row_title_textColor));
            scrollView.addView(dateView);
        }
    }

    /**
     * Add a Section to register
     *
     * @param scrollView
     */
    protected void addRegistrationSection(LinearLayout scrollView) {
        final String cachedEventId = pid.getOriginalId();
        // The section needs all three: no login requirement, a non-empty original id to look up in
        // the cached list, and a registration link.
        if (!requiresLogin()
                && !TextUtils.isEmpty(cachedEventId)
                && !TextUtils.isEmpty(pid.getRegistrationLink())) {

            MakeSectionHeaderItem sectionHeaderBuilder = MakeSectionHeaderItem.ofResource(getActivity(), R.string.multievent_detail_heading_registration);
            sectionHeaderBuilder.setTitle("multievent_");
            scrollView.addView(sectionHeaderBuilder.build());

            View registerBtn;
            // An original id found in the cached list shows a registered row with no click
            // handler. Any other id gets a row that opens the registration link.
            if (!isCachedEvent(cachedEventId)) {
                // register button
                registerBtn = MakeRowItem.of(getContext(), getString(R.string.multievent_detail_register_to_attend)).build();
                registerBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The link is read again at click time and opened only if it is still
                        // non-empty.
                        final String registrationLink = pid.getRegistrationLink();
                        if (!TextUtils.isEmpty(registrationLink)) {
                            Util.OpenWebSite.forUrl(getActivity(), registrationLink).open();
                        }
                    }
                });
            } else {
                // already registered
                registerBtn = MakeRowItem.of(getContext(), getString(R.string.multievent_detail_registered_to_attend)).build();
            }

            scrollView.addView(registerBtn);
        }
    }

    /**
     * Add the website section
     *
     * @param scrollView
     */
    protected void addWebsiteSection(LinearLayout scrollView) {
        // do we have website
        final String website = pid.getWebsite();
        // Without a website there is no section. The row opens the website string captured here,
        // not a value read at click time.
        if (!TextUtils.isEmpty(website)) {
            // main heading
            final MakeSectionHeaderItem sectionHeaderBuilder = MakeSectionHeaderItem.ofResource(getContext(), R.string.multievent_detail_heading_website);
            sectionHeaderBuilder.setTitle("multievent_");
            scrollView.addView(sectionHeaderBuilder.build());

            // visit website row
            final MakeRowItem timelineBuilder = MakeRowItem.ofResource(getContext(), R.string.multievent_detail_heading_visitwebsite);
            timelineBuilder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Util.OpenWebSite.forUrl(getActivity(), website).open();
                }
            });
            scrollView.addView(timelineBuilder.build());
        }
    }

    /**
     * createPasscodeDialog
     */
    public Dialog createPasscodeDialog(final String pass) {
        AlertDialog dialog;
        // Builds a sign-in dialog whose positive button compares the typed passcode with pass,
        // ignoring case. A match stores the "auth"+id flag in PrefsGlobal, so addLaunchButton
        // skips the dialog next time, then launches the Pid and dismisses the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_signin, null);
        final TextView passcodeField = view.findViewById(R.id.txt_passcode);
        builder.setView(view)
                .setTitle(R.string.dialog_passcoce_required)
                .setPositiveButton(R.string.signin, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        dialog = builder.create();
        // AlertDialog creates its buttons when it is shown, so the listener is replaced there. A
        // handler set this way does not dismiss the dialog by itself, so a wrong passcode keeps
        // the dialog open with an error on the field.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialogInterface) {
                Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (passcodeField.getText().toString().equalsIgnoreCase(pass)) {
                            PrefsGlobal.getInstance().putBoolean("auth" + pid.getId(), true);
                            launchPid();
                            dialogInterface.dismiss();
                        } else {
                            passcodeField.setError(getString(R.string.error_passcode));
                        }
                    }
                });
            }
        });
        return dialog;
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        // Created from the activity on each attach; loginReceiver, launchPid and the launch button
        // all call it.
        launchListener = new MultiEventOnLaunchPidSelectedListener(getActivity());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // get arguments
        final Bundle args = getArguments();
        // Without the Pid extra, pid and inflater stay null and no receiver is registered;
        // onInitState then returns early.
        if (args == null || !args.containsKey("com.selbero.azimov.fragments.PidDetails_F.EXTRA_PID_OBJ")) {
            return; // kick out early
        }

        // set the pid
        pid = (Pid) args.getSerializable("com.selbero.azimov.fragments.PidDetails_F.EXTRA_PID_OBJ");
        updateTitle();

        // set inflater
        inflater = LayoutInflater.from(getActivity());

        // attach the receiver for login
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(loginReceiver,
                new IntentFilter("com.selbero.azimov.AttendeeAuthentication_Activity.INTENT_ACTION_LOGIN"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pid_details, container, false);
    }

    @Override
    public void onDestroy() {
        try {
            // Any IllegalArgumentException from unregistering is logged, so super.onDestroy still
            // runs.
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(loginReceiver);
        } catch (IllegalArgumentException ex) {
            Log.error("com.selbero.azimov.fragments.PidDetails_F", "onDestroy", ex);
        }

        super.onDestroy();
    }

    @Override
    protected void onInitState(Bundle savedInstanceState) {
        final View v = getView();
        // Needs an attached activity, a created view and a Pid. pid is null when onCreate found no
        // extra.
        if (getActivity() == null || v == null || pid == null) {
            return; // kick out early
        }

        // Sections appear on screen top to bottom in the order of the calls below.
        final LinearLayout scrollView = v.findViewById(R.id.base_layout);

        // add header
        addHeader(scrollView);

        // add launch button
        addLaunchButton(scrollView);

        // add registration
        addRegistrationSection(scrollView);

        // add dates
        addDatesSection(scrollView);

        // add website
        addWebsiteSection(scrollView);

        // add description
        addDescriptionSection(scrollView);
    }

    /**
     * Add th eevent open button
     *
     * @param scrollView
     */
    protected void addLaunchButton(LinearLayout scrollView) {
        // check if we should even show
        if (pid.getActive() > 1 || pid.getActive() < 0) {
            // Only active values 0 and 1 get a button; any other value leaves the launch section
            // out.
            return;
        }

        // view
        final View launchButtonWrapper = inflater.inflate(R.layout.multievent_detail_launch_btn_wrapper, scrollView, false);
        // Uses the inflater set in onCreate. scrollView is passed only for layout params, and the
        // wrapper is attached at the end of the method.
        Button launchButton = launchButtonWrapper.findViewById(R.id.multievent_detail_launch_btn);

        // Cases in order: active 0 with coming-soon Pids hidden gives a disabled coming-soon
        // button; otherwise a login requirement gives a login button; otherwise an open button. An
        // active-0 Pid is therefore launchable while coming-soon Pids are shown.
        if (pid.getActive() == 0 && !Prefs.getInstance().isComingSoonPidsShown()) {
            // coming soon
            launchButton.setText(R.string.multievent_coming_soon);
            launchButton.setEnabled(false);
        } else if (requiresLogin()) {
            // login
            launchButton.setText(R.string.pid_selector_custom_login_button);
            launchButton.setAllCaps(true);
            launchButton.setEnabled(true);
            launchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Pid.requireLogin is given a callback that calls launchPid.
                    pid.requireLogin(getActivity(), new Runnable() {
                        @Override
                        public void run() {
                            launchPid();
                        }
                    });
                }
            });
        } else {
            // open button
            launchButton.setEnabled(true);
            launchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String pass = Settings.getString("PASSCODE_" + pid.getId());
                    // A non-empty per-Pid passcode setting shows the dialog until this id's auth
                    // flag is true. With no passcode, or after a correct one, the Pid launches at
                    // once.
                    if (!TextUtils.isEmpty(pass) && !PrefsGlobal.getInstance().getBoolean("auth" + pid.getId(), false)) {
                        createPasscodeDialog(pass).show();
                    } else {
                        launchPid();
                    }
                }
            });
        }

        scrollView.addView(launchButtonWrapper);
    }

    /**
     * Is the current event cached
     *
     * @param context used for database lookups
     * @return true if it is cached
     */
    public static boolean isCurrentPidCached(Context context) {
        // Looks up the original id of the database Model currently points to. A null id falls back
        // to the literal "test", so isCachedEvent never receives null for its equals call.
        final String currentDb = Model.getDbName();
        final String id = CachePidTable.getInstance(context).getOriginalId(currentDb);
        return isCachedEvent(id == null ? "test" : id);
    }
}
