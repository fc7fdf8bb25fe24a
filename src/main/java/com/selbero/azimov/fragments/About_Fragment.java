package com.selbero.azimov.fragments;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.content.Loader;

import com.commonsware.cwac.merge.MergeAdapter;
import com.pritelor.analytics.events.GenericAnalyticEvent;
import com.pritelor.config.CONFIG;
import com.pritelor.config.INFO;
import com.pritelor.core.model.AppInfo;
import com.pritelor.core.model.AppInfoProvider;
import com.pritelor.core.model.AppInfoUtil;
import com.pritelor.core.model.Product;
import com.pritelor.screen.tos.TosConfig;
import com.selbero.azimov.R;
import com.selbero.azimov.dialogs.TellAFriendDialogFragment;
import com.selbero.azimov.game.GameActionType;
import com.selbero.azimov.game.GameApi;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.NetworkUtil;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.selbero.azimov.util.ShareUtil;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.ViewUtil;
import com.selbero.azimov.util.ViewUtil.MakeRowItem;
import com.selbero.azimov.view.AzimovImageView;
import com.selbero.azimov.view.AzimovTextView;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The about fragment based on an adapter with multiple sections to be built by configuration.
 */
public class About_Fragment extends AzimovList_F {

    /**
     * Read once in setupContent; the row builders check it to decide whether to show left icons.
     */
    boolean showIcons;
    
    /**
     * Setup the content
     */
    @Override
    protected void setupContent() {
        // Builds every row up front from the about-sections configuration, then hands the merged
        // adapter to the list.
        MergeAdapter mergeAdapter = new MergeAdapter();
        
        // if we display icons or not.
        showIcons = CONFIG.aboutSectionsShowLeftImage();

        // Fallback when nothing is configured: logo, then the default action rows, then the info
        // text. This is the same order as the block used when no section is handled.
        String jsonAboutConfig = CONFIG.aboutSectionsWithDefault("[{\"type\":\"info_image\"}, {\"type\":\"action_list\"}, {\"type\":\"info_text\"}]");

        // overall decision making if at least one section is handled properly
        boolean aboutSectionsHandled = false;
        // A parse error stops at the failing entry. Rows already added stay, and the defaults are
        // added only if none of those rows was handled.
        try {
            JSONArray jsonTiles = new JSONArray(jsonAboutConfig);
            for (int i = 0; i < jsonTiles.length(); i++) {
                JSONObject jsonTile = jsonTiles.getJSONObject(i);
                // getString throws when "type" is missing, which also skips every later entry.
                final String type = jsonTile.getString("type");
                String title = jsonTile.optString("title");

                // Unknown types are skipped without marking anything handled, so a list of only
                // unknown types yields the default layout.
                switch (type) { 
                    
                    // Build the logo row.
                    case "info_image":
                        aboutSectionsHandled = true;
                        addLogoRow(mergeAdapter);
                        break;

                    // Build a menu group.
                    case "action_list":
                        aboutSectionsHandled = true;

                        // Add the default row items
                        addDefaultRows(mergeAdapter);
                        break;
                        
                    case "info_text":
                        aboutSectionsHandled = true;
                        addInfoTextRow(mergeAdapter);
                        break;
                        
                        // The settings/preferences screen.
                    case "settings":
                        aboutSectionsHandled = true;
                        addSettingsRow(mergeAdapter, title);
                        break;

                    // Rate this app
                    case "ratethisapp":
                        aboutSectionsHandled = true;
                        addRateRow(mergeAdapter, title);
                        break;

                    // Tell a friend
                    case "tellafriend":
                        aboutSectionsHandled = true;
                        addTellFriendRow(mergeAdapter, title);
                        break;

                    // Send Feedback
                    case "sendfeedback":
                        aboutSectionsHandled = true;
                        addFeedbackRow(mergeAdapter, title);
                        break;

                    // View the terms of service
                    case "view_terms_of_service":
                        aboutSectionsHandled = true;
                        addTermsRow(mergeAdapter, title);
                        break;

                    // Contact the data protection officer by email
                    case "contact_data_protection_officer_email":
                        aboutSectionsHandled = true;
                        addDpoEmailRow(mergeAdapter, title);
                        break;

                    // Contact the data protection officer by url
                    case "contact_data_protection_officer_url":
                        aboutSectionsHandled = true;
                        addDpoUrlRow(mergeAdapter, title);
                        break;

                    // The "powered by" entry row
                    case "poweredby":
                        aboutSectionsHandled = true;
                        addPoweredByRow(mergeAdapter, title);
                        break;

                    // Add a custom row from a json definition
                    case "url":
                    case "custom":
                        aboutSectionsHandled = true;

                        // Each field falls back to another key: text then title; url then link_url
                        // then link; icon_url then picture_url. Absent keys read as "" through
                        // optString.
                        String text = jsonTile.optString("text");
                        if (TextUtils.isEmpty(text)) {
                            text = jsonTile.optString("title");
                        }

                        String link = jsonTile.optString("url");
                        if (TextUtils.isEmpty(link)) {
                            link = jsonTile.optString("link_url");
                        }
                        
                        if (TextUtils.isEmpty(link)) {
                            link = jsonTile.optString("link");
                        }
                        
                        String iconPicture = jsonTile.optString("icon_url");
                        if (TextUtils.isEmpty(iconPicture)) {
                            iconPicture = jsonTile.optString("picture_url");
                        }

                        addWebsiteRow(mergeAdapter, text, link, iconPicture);
                        break;
                }
            }

        } catch (JSONException e) {
            Log.verbose("About_Fragment", e.getMessage());
        }

        // Add in some default rows
        if (!aboutSectionsHandled) {

            // Add in the default rows, logo set default rows
            // and the information text
            addLogoRow(mergeAdapter);

            // Add the default row items
            addDefaultRows(mergeAdapter);

            // Add the information text
            addInfoTextRow(mergeAdapter);
        }

        setListAdapter(mergeAdapter);
        
        
        // handle the navigation for the /send_feedback
        Nav nav = getNav();
        // Opening this screen with the "send_feedback" action also starts the feedback email at
        // once, after the rows are set.
        if (nav != null && TextUtils.equals(nav.getAction(), "send_feedback")) {
            sendFeedback(getAppContext());
        }
    }

    /**
     * No cursor loader feeds this list; every row is a static view added in setupContent.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    /**
     * Get the information text from the {@link INFO#aboutInfoText()} configuration
     * @return  the string for the information text, can be null
     */
    protected String getInfoText() {
        // Subclasses can override this to supply other text; null means there is no configured
        // text.
        return INFO.aboutInfoText();
    }
    
    /**
     * Add the information text row.
     *
     * @param mergeAdapter the adapter to add row to
     */
    private void addInfoTextRow(MergeAdapter mergeAdapter) {

        String infoText = ""; // start with an empty string.

        if (getResources().getBoolean(R.bool.info_show_uuid)) {
            try {
                // add the uuid part if defined to show
                String uuidString = Util.getUniqueId(getActivity());
                // The high 64 bits of the device UUID, shown as a decimal number.
                long id = Math.abs(UUID.fromString(uuidString).getMostSignificantBits());

                infoText += "\n\n";
                infoText += getString(R.string.x_uuid, String.valueOf(id));
            } catch (NullPointerException ex) {
                Log.verbose("About_Fragment", "unique id unavailable");
            }
        }

        // add the information into the beginning.
        String configuredInfo = getInfoText();
        if (configuredInfo != null) {
            // Configured text goes first, so the id line follows it after a blank line.
            infoText = configuredInfo + infoText;
        }
        
        // No view is added when there is neither configured text nor an id line.
        if (!TextUtils.isEmpty(infoText)) {

            // display the information as a text view with line spacing to help
            // readability.
            TextView tvInfo = new AzimovTextView(getActivity());
            ViewUtil.setLinkifiedText(infoText, tvInfo);
            
            Theme.GetDimension throughInfo = Theme.GetDimension.of(getActivity());
            throughInfo.setDefaultRes(R.dimen.line_space_extra_description);
            
            // Extra spacing comes from the theme, falling back to line_space_extra_description.
            // The multiplier 1 keeps the normal line height.
            tvInfo.setLineSpacing(throughInfo.asFloat(), 1);
            final int txtPadding = Util.dipToPixelsRounded(10);
            tvInfo.setPadding(txtPadding, txtPadding, txtPadding, txtPadding);
            
            mergeAdapter.addView(tvInfo);
        }
    }
    
    /**
     * Add the settings row
     * 
     * @param mergeAdapter the adapter for the merger
     */
    private void addSettingsRow(MergeAdapter mergeAdapter, String title) {

        // A null or empty title, as passed by the default rows, falls back to the localized label;
        // every row builder below does the same.
        if (TextUtils.isEmpty(title)) {
            title = getAppContext().getString(R.string.app_preferences);
        }

        // The row appears only when at least one setting exists, so an empty settings screen is
        // never offered.
        if (Settings_Fragment.hasAnySetting(getAppContext())) {
            MakeRowItem rowItem = MakeRowItem.of(getActivity(), title);
            if (showIcons) {
                rowItem.setIconResource(R.drawable.ic_social_settings);
            }

            rowItem.setOnClickListener(o -> ReplaceInfoUtil.handleNav(new Nav("/settings")));
            mergeAdapter.addView(rowItem.build());
        }
    }
    
    /**
     * Add the view terms row
     *
     * @param mergeAdapter the adapter for the merger
     */
    private void addTermsRow(MergeAdapter mergeAdapter, String title) {
        if (TextUtils.isEmpty(title)) {
            title = getAppContext().getString(R.string.view_terms_of_service_title);
        }

        MakeRowItem rowItem = MakeRowItem.of(getActivity(), title);
        if (showIcons) {
            rowItem.setIconResource(R.drawable.ic_view_terms_of_service);
        }

        rowItem.setOnClickListener(o -> openTermsOfService(getActivity()));
        mergeAdapter.addView(rowItem.build());
    }
    
    /**
     * Add the row to email the data protection officer
     *
     * @param mergeAdapter the adapter for the merger
     */
    private void addDpoEmailRow(MergeAdapter mergeAdapter, String title) {
        if (TextUtils.isEmpty(title)) {
            title = getAppContext().getString(R.string.SEMANTICS_privacy_contact_data_protection_officer);
        }

        MakeRowItem rowItem = MakeRowItem.of(getActivity(), title);
        if (showIcons) {
            rowItem.setIconResource(R.drawable.ic_contact_data_protection_officer);
        }

        rowItem.setOnClickListener(o -> sendDpoEmail(getActivity()));
        mergeAdapter.addView(rowItem.build());
    }
    
    /**
     * Add the row to open the data protection officer link
     *
     * @param mergeAdapter the adapter for the merger
     */
    private void addDpoUrlRow(MergeAdapter mergeAdapter, String title) {
        if (TextUtils.isEmpty(title)) {
            title = getAppContext().getString(R.string.SEMANTICS_privacy_contact_data_protection_officer);
        }

        MakeRowItem rowItem = MakeRowItem.of(getActivity(), title);
        if (showIcons) {
            rowItem.setIconResource(R.drawable.ic_contact_data_protection_officer);
        }

        rowItem.setOnClickListener(o -> openDpoUri(getActivity()));
        mergeAdapter.addView(rowItem.build());
    }
    
    /**
     * Add the rate this app row
     *
     * @param mergeAdapter the adapter for the merger
     */
    private void addRateRow(MergeAdapter mergeAdapter, String title) {
        if (TextUtils.isEmpty(title)) {
            title = getAppContext().getString(R.string.rate_this_app);
        }

        // Reads the same configuration flag that showIcons holds.
        boolean showLeftImage = CONFIG.aboutSectionsShowLeftImage();
        MakeRowItem rowItem = MakeRowItem.of(getActivity(), title);

        if (showLeftImage) {
            rowItem.setIconResource(R.drawable.ic_social_rate);
        }

        rowItem.setOnClickListener(o -> rateApp(getActivity()));
        mergeAdapter.addView(rowItem.build());
    }

    /**
     * Add the feedback link row.
     *
     * @param mergeAdapter the adapter for the merger
     */
    private void addFeedbackRow(MergeAdapter mergeAdapter, String title) {
        if (TextUtils.isEmpty(title)) {
            title = getAppContext().getString(R.string.send_feedback);
        }

        MakeRowItem rowItem = MakeRowItem.of(getActivity(), title);
        if (showIcons) {
            rowItem.setIconResource(R.drawable.ic_social_feedback);
        }

        rowItem.setOnClickListener(o -> sendFeedback(getActivity()));
        mergeAdapter.addView(rowItem.build());
    }

    /**
     * Add the tell a friend row
     *
     * @param mergeAdapter the adapter for the merger
     */
    private void addTellFriendRow(MergeAdapter mergeAdapter, String title) {
        if (TextUtils.isEmpty(title)) {
            title = getAppContext().getString(R.string.tell_a_friend);
        }

        MakeRowItem rowItem = MakeRowItem.of(getActivity(), title);
        if (showIcons) {
            rowItem.setIconResource(R.drawable.ic_social_tellafriend);
        }

        rowItem.setOnClickListener(o -> showTellAFriendDialog(getActivity()));
        mergeAdapter.addView(rowItem.build());
    }

    /**
     * Add the "powered by" link row.
     *
     * @param mergeAdapter the adapter for the merger
     */
    private void addPoweredByRow(MergeAdapter mergeAdapter, String title) {
        if (TextUtils.isEmpty(title)) {
            title = getAppContext().getString(R.string.powered_by_company);
        }

        MakeRowItem rowItem = MakeRowItem.of(getActivity(), title);

        if (showIcons) {
            rowItem.setIconResource(R.drawable.ic_social_eventbase);
        }

        rowItem.setOnClickListener(o -> openPoweredByWebsite());
        mergeAdapter.addView(rowItem.build());
    }

    /**
     * Add the website row for given title, url and the picture url if defined.
     *
     * @param mergeAdapter the adapter for the merger
     * @param title the title of the row
     * @param url the url to open up
     * @param pictureUrl the picture url, can be null
     */
    protected void addWebsiteRow(MergeAdapter mergeAdapter, String title, final String url, String pictureUrl) {
        // pictureUrl may be null; the website icon resource is set as well.
        MakeRowItem rowItem = MakeRowItem.of(getActivity(), title);
        rowItem.setImageUrl(pictureUrl);
        rowItem.setIconResource(R.drawable.ic_social_website);
        rowItem.setOnClickListener(v -> {
            // Opens only when the url is non-empty and NetworkUtil.isInternetRequired() returns
            // true; otherwise the tap does nothing.
            if (NetworkUtil.isInternetRequired() && !TextUtils.isEmpty(url)) {
                Util.OpenWebSite.forUrl(getActivity(), url).open();
            }
        });
        mergeAdapter.addView(rowItem.build());
    }

    /**
     * A helper method to add the default rows.
     *
     * @param mergeAdapter the adapter for the merger
     */
    private void addDefaultRows(MergeAdapter mergeAdapter) {
        // Decide if we should add the app settings.
        if (CONFIG.aboutDisplayAppSettings()) {
            // Rows are added in a fixed order: settings, rate, tell a friend, feedback, powered
            // by, terms. Each row has its own flag, and null titles select the string resources.
            addSettingsRow(mergeAdapter, null);
        }

        if (CONFIG.aboutDisplayRateThisApp()) {
            addRateRow(mergeAdapter, null);
        }

        if (CONFIG.aboutDisplayTellAFriend()) {
            addTellFriendRow(mergeAdapter, null);
        }

        if (CONFIG.aboutDisplaySendFeedback()) {
            addFeedbackRow(mergeAdapter, null);
        }

        if (CONFIG.aboutDisplayPoweredBy()) {
            addPoweredByRow(mergeAdapter, null);
        }

        // Enabled terms of service also bring the data protection officer email row. The url
        // variant appears only when it is listed explicitly in the configuration.
        if (new TosConfig().isEnabled()) {
            addTermsRow(mergeAdapter, null);
            addDpoEmailRow(mergeAdapter, null);
        }
    }

    /**
     * Open the terms of service link
     *
     * @param context the context used to read the url
     */
    private void openTermsOfService(Context context) {
        // The url comes from a string resource; an empty value makes the tap do nothing.
        String url = context.getString(R.string.terms_of_service_more_info_uri);
        if (!TextUtils.isEmpty(url)) {
            Util.openUrl(getActivity(), url);
        }
    }
    
    /**
     * Add the logo row to the merger
     * 
     * @param mergeAdapter the adapter for the merger
     */
    protected void addLogoRow(MergeAdapter mergeAdapter) {

        // add the azimov logo itself
        AzimovImageView aivLogo = new AzimovImageView(getActivity());
        // Full width with wrapped height and adjusted bounds, so the logo scales inside the list
        // without cropping.
        aivLogo.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        aivLogo.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        
        Theme.DrawableBuilder builder = Theme.DrawableBuilder.of(getActivity());
        // Uses the theme drawable, falling back to info_res_info_logo.
        builder.setDefaultRes(R.drawable.info_res_info_logo);

        aivLogo.setImageDrawable(builder.build());
        aivLogo.setAdjustViewBounds(true);

        mergeAdapter.addView(aivLogo);
    }

    private void openPoweredByWebsite() {
        // Same network gate as rateApp and the website rows.
        if (NetworkUtil.isInternetRequired()) {

            String poweredByUrl = getString(R.string.powered_by_website);
            if (!TextUtils.isEmpty(poweredByUrl)) {
                Util.openUrl(getActivity(), poweredByUrl);
            }
        }
    }

    private void openDpoUri(Context context) {
        String dpoUri = context.getString(R.string.terms_of_service_contact_data_protection_officer_uri);
        if (!TextUtils.isEmpty(dpoUri)) {
            Util.openUrl(getActivity(), dpoUri);
        }
    }
    
    /**
     * Send feedback from this app
     *
     * @param context the context used to send the email
     */
    public static void sendFeedback(final Context context) {
        // Placeholders in both the message and the subject are expanded before sending.
        String message = ShareUtil.expandPlaceholders(INFO.feedbackMessage());
        String subject = ShareUtil.expandPlaceholders(INFO.feedbackSubject());
        AppInfo appInfo = Product.getInstance().getAppComponent(AppInfoProvider.class).getAppInfo();

        // Device and app details are appended after the configured message text.
        String extraInfo = AppInfoUtil.toFeedbackString(appInfo);

        // combine the extra info with message
        String emailBody = message + extraInfo;

        // report about this as an event
        Product.getInstance().getAnalyticsManager().trackEvent(
                new GenericAnalyticEvent("About This App", "Send Feedback", ""));

        // The chooser title reuses the feedback row label.
        String chooser = context.getString(R.string.send_feedback);

        String[] emailToAddress = {
            INFO.feedbackEmail(),
        };
        Util.sendEmail(context, emailToAddress, subject, emailBody, null, chooser);
        
        // The game action is recorded after the mail call returns.
        GameApi.getInstance().trackAction(GameActionType.ABOUT_SEND_FEEDBACK);
    }
    
    /**
     * Send an email to the data protection officer
     * 
     * @param context the context used to send the email
     */
    public static void sendDpoEmail(final Context context) {
        AppInfo appInfo = Product.getInstance().getAppComponent(AppInfoProvider.class).getAppInfo();

        String to = context.getString(R.string.terms_of_service_contact_data_protection_officer_email);
        // The subject carries the event code, e.g. event code "abc" gives "re: abc".
        String subject = "re: " + appInfo.getEventCode();
        String chooser = context.getString(R.string.SEMANTICS_privacy_contact_data_protection_officer);
        // The leading blank lines and the "----" line leave room for the user's text above the
        // device details.
        String message = ShareUtil.expandPlaceholders(
                "\n\n\n----\n"
                + "Device Id: " + appInfo.getDeviceId() +"\n"
                + "Cluster Group: " + appInfo.getClusterGroupOrDefault() +"\n"
                + "App Code: " + appInfo.getAppCode() +"\n"
                + "Event Code: " + appInfo.getEventCode());

        String[] emailToAddress = {
            to,
        };
        Util.sendEmail(context, emailToAddress, subject, message, null, chooser);
    }

    /**
     * Show the tell a friend dialog
     * 
     * @param activity the activity
     */
    public static void showTellAFriendDialog(Activity activity) {
        TellAFriendDialogFragment dialogFragment = new TellAFriendDialogFragment();
        // activity must be a FragmentActivity or the cast throws ClassCastException. The dialog is
        // shown with an empty tag.
        dialogFragment.show(((FragmentActivity) activity).getSupportFragmentManager(), "");
    }
    
    /**
     * Rate the app
     * 
     * @param activity the activity
     */
    public static void rateApp(final Activity activity) {
        // Nothing happens, not even tracking, unless NetworkUtil.isInternetRequired() returns
        // true.
        if (NetworkUtil.isInternetRequired()) {
            // track the rating
            Product.getInstance().getAnalyticsManager().trackEvent(
                    new GenericAnalyticEvent("About This App", "Rate this App", ""));

            // The title is the rate_this_app string with "..." appended.
            String rateAppDialogTitle = activity.getString(R.string.rate_this_app) + "...";
            Util.openMarketPage(activity, rateAppDialogTitle);

            GameApi.getInstance().trackAction(GameActionType.ABOUT_RATE);
        }
    }
}
