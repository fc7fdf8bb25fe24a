/*
 * Binds the cursor rows of one detail-page extension to list rows whose layout, content and tap
 * behaviour all depend on a single display style fixed at construction. The constructor reads
 * options from the extras JSON and picks a layout. bindView reads cursor columns 1 to 7 and hands
 * off to a style-specific binder (description, documents, feedback, question, embedded website) or
 * fills a generic title, subtitle and thumbnail row. Taps on generic rows go through
 * setClickAction, which may first route through attendee login or profile setup, then
 * performAction, which starts the style's mail, phone, media, deep-link or website handling and
 * reports analytics and game actions. enableEditMode swaps layouts and makes titles and answers
 * editable, and titleView and answersGroup keep the last bound views for callers to read back.
 */
package com.selbero.azimov.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.pritelor.analytics.events.GenericAnalyticEvent;
import com.pritelor.config.CONFIG;
import com.pritelor.config.SEMANTICS;
import com.pritelor.core.model.Product;
import com.selbero.azimov.R;
import com.selbero.azimov.game.GameActionType;
import com.selbero.azimov.game.GameApi;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.DetailsDisplay;
import com.selbero.azimov.model.Doc;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.EventObj;
import com.selbero.azimov.model.Index;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.model.Reflect;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.model.baseDb.CachePidTable;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.util.ImageUtil;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.NetworkUtil;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.ViewUtil;
import com.selbero.azimov.view.AzimovRadioButton;
import com.selbero.azimov.view.FeedbackViewGroup;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataExtensionAdapter extends RowAdapter {
    /**
     * Fixed for the adapter's lifetime; layout choice, binding, default icons, fallback titles and
     * tap actions all branch on it.
     */
    private final DetailsDisplay.IStyle style;
    /**
     * Selects the three-line layout (unless a special style or edit mode wins) and fills the extra
     * subtitle for "e" and "et" rows.
     */
    private final boolean threeLines;
    protected boolean editMode;
    /**
     * Read from extras "thumb_right"; stays false when extras is null.
     */
    private boolean thumbRight;
    /**
     * Cached result of updateLayoutResId, returned for every row; it must be recomputed whenever
     * editMode changes.
     */
    private int layoutResId;
    protected String analyticsSource;
    /**
     * Overwritten on each bind, so with several rows it refers to the most recently bound row's
     * title or description view.
     */
    protected TextView titleView;
    protected JSONObject extras;
    /**
     * Radio group of the most recently bound question row, exposed through getAnswersGroup.
     */
    private RadioGroup answersGroup;
    private DataObject dataObject;
    /**
     * Styles whose rows keep their click state; updateClickable matches by identity, so the
     * entries and style must be the same enum constants.
     */
    private DetailsDisplay.IStyle[] clickableStyles = {
        DetailsDisplay.EStyle.ACTION_EMAIL,
        DetailsDisplay.EStyle.ACTION_PHONE,
        DetailsDisplay.EStyle.VIDEO,
        DetailsDisplay.EStyle.MUSIC,
        DetailsDisplay.EStyle.GOOGLE_PLAY,
        DetailsDisplay.EStyle.FLICKR_GROUP,
        DetailsDisplay.EStyle.FLICKR_SET,
        DetailsDisplay.EStyle.DEEP_LINK,
        DetailsDisplay.EStyle.DEEP_LINK_FIX,
        DetailsDisplay.EStyle.ACTION_WEB,
        DetailsDisplay.EStyle.ACTION_TWITTER,
        DetailsDisplay.EStyle.LINK_REPLACE,
        DetailsDisplay.EStyle.ACTION_FACEBOOK,
        DetailsDisplay.EStyle.ACTION_LINKEDIN,
        DetailsDisplay.EStyle.OPEN_EXTERNAL_ANDROID
    };

    public DataExtensionAdapter(FragmentActivity activity, Cursor cursor, String type, DetailsDisplay.IStyle style, boolean threeLines, String source, String eventSerialCode, JSONObject extras, DataObject dataObject)
    {
        super(activity, cursor, null);

        this.style = style;
        this.threeLines = threeLines;
        this.analyticsSource = source;
        this.activity = activity;
        this.extras = extras;
        this.dataObject = dataObject;
        if(extras != null)
            thumbRight = extras.optBoolean("thumb_right", false);
        // Called after thumbRight is read, because the layout choice depends on it.
        updateLayoutResId();
    }

    /**
     * Does nothing at all, not even analytics, for a null or empty value; styles matching no
     * branch below (such as the Flickr styles) only get the analytics event.
     */
    private void performAction(String value, String title)
    {
        if (!TextUtils.isEmpty(value))
        {
            Product.getInstance()
                .getAnalyticsManager()
                .trackEvent(new GenericAnalyticEvent(analyticsSource, "Clicked", title));

            if (style.equals(DetailsDisplay.EStyle.ACTION_EMAIL))
            {

                // start email action
                Util.sendMail(activity, value.startsWith("mailto:") ? value : ("mailto:" + value));
                GameApi.getInstance().trackAction(GameActionType.DETAIL_EMAIL, dataObject, value);
            }
            else if (style.equals(DetailsDisplay.EStyle.ACTION_PHONE))
            {

                // start phone action
                Util.dialPhone(activity, value, null);
                GameApi.getInstance().trackAction(GameActionType.DETAIL_PHONE, dataObject, value);
            }
            else if (style.equals(DetailsDisplay.EStyle.VIDEO))
            {

                // Unlike the email, phone, music and website branches, no game action is tracked
                // here.
                EventObj.playVideo(activity, value);
            }
            else if (style.equals(DetailsDisplay.EStyle.MUSIC))
            {

                // straightforward action for music
                EventObj.openInMusicPlayer(activity, value);
                GameApi.getInstance().trackAction(GameActionType.DETAIL_AUDIO, dataObject, value);
            }
            else if (style.equals(DetailsDisplay.EStyle.GOOGLE_PLAY))
            {

                EventObj.openInMusicPlayer(context, value);
            }
            else if (style.equals(DetailsDisplay.EStyle.DEEP_LINK) || style.equals(DetailsDisplay.EStyle.DEEP_LINK_FIX) || style.equals(DetailsDisplay.EStyle.OPEN_EXTERNAL_ANDROID))
            {
                // The value is treated as a URI and checked against installed activities before
                // launching, so an unresolvable deep link never reaches startActivity.
                Intent launchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(value));

                // Needed because the adapter's context may not be an Activity, and starting an
                // activity from a non-activity context requires a new task.
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                PackageManager manager = context.getPackageManager();
                boolean isIntentResolved = manager.queryIntentActivities(launchIntent, 0).size() > 0;

                String packageName = null;

                if (!isIntentResolved && extras != null)
                {
                    // optString yields an empty string when the key is absent; with null extras
                    // packageName stays null, and either is passed on to openMarket.
                    packageName = extras.optString("android_package_name");
                }

                if (isIntentResolved)
                {

                    context.startActivity(launchIntent);
                }
                else
                {

                    // open market
                    Util.openMarket(context, packageName);
                }
            }
            else if (style.equals(DetailsDisplay.EStyle.ACTION_WEB) || style.equals(DetailsDisplay.EStyle.LINK_REPLACE) || style.equals(DetailsDisplay.EStyle.ACTION_TWITTER) || style.equals(DetailsDisplay.EStyle.ACTION_FACEBOOK) || style.equals(DetailsDisplay.EStyle.ACTION_LINKEDIN)) {

                if (style.equals(DetailsDisplay.EStyle.LINK_REPLACE))
                {
                    // Only LINK_REPLACE values go through token and auth replacement; the other
                    // web styles open the raw value.
                    value = resolveText(value);
                }

                if (style.equals(DetailsDisplay.EStyle.ACTION_TWITTER) && !value.startsWith("http://") && !value.startsWith("https://"))
                {
                    value = "http://mobile.twitter.com/" + value;
                }

                // The row's title is passed as the page title for the opened site.
                Util.OpenWebSite site = Util.OpenWebSite.forUrl(activity, value);
                site.setTitle(title);
                site.open();

                GameApi.getInstance().trackAction(GameActionType.DETAIL_WEBSITE, dataObject, value);
            }
        }
    }

    /**
     * Turns a bound row into a static placeholder: unavailable text, no subtitle or thumbnail, and
     * the click listener removed so a recycled row cannot fire an old document download.
     */
    private void showUnavailableDoc(View row)
    {

        ViewUtil.setStringResOrHide((TextView) row.findViewById(R.id.title), R.string.eventdetail_doc_unavailable, context);
        row.findViewById(R.id.subtitle).setVisibility(View.GONE);
        row.findViewById(R.id.thumbnail).setVisibility(View.GONE);
        row.setOnClickListener(null);
        row.setClickable(false);
    }

    // documents list without entries is shown as a single "unavailable" row
    private boolean isDocumentsEmpty()
    {
        // Uses super.getCount to read the real cursor count; calling the overridden getCount here
        // would recurse, since it calls this method.
        return style.equals(DetailsDisplay.EStyle.DOCUMENTS) && getCursor() != null && super.getCount() == 0  && CONFIG.documentShowNoDoc();
    }

    /**
     * Order of checks sets priority: special styles beat edit mode, edit mode beats threeLines,
     * threeLines beats thumbRight. For example a QUESTION row in edit mode still uses
     * details_question, and DESCRIPTION_SHOW_MORE is the only special style with an edit layout.
     */
    private void updateLayoutResId()
    {
        if (style.equals(DetailsDisplay.EStyle.DESCRIPTION_SHOW_MORE))
        {
            layoutResId = editMode ? R.layout.edit_description : R.layout.description_show_more;
        }
        else if (style.equals(DetailsDisplay.EStyle.EMBEDDED_WEBSITE))
        {
            layoutResId = R.layout.embedded_website;
        }
        else if (style.equals(DetailsDisplay.EStyle.QUESTION))
        {
            layoutResId = R.layout.details_question;
        }
        else if (editMode)
        {
            layoutResId = R.layout.edit_row_2lines_inverted;
        }
        else if (threeLines)
        {
            layoutResId = R.layout.row_3lines_inverted;
        }
        else if (thumbRight)
        {
            layoutResId = R.layout.row_2lines_thumb_right;
        }
        else
        {
            layoutResId = R.layout.row_2lines;
        }
    }

    @Override
    protected boolean isEditMode()
    {
        return editMode;
    }

    @Override
    protected int getLayoutResource(Cursor cursor)
    {
        return layoutResId;
    }

    /**
     * Rows of non-listed styles are forced non-clickable; listed styles keep the clickable state
     * set by their click listener.
     */
    protected void updateClickable(View row)
    {
        for(DetailsDisplay.IStyle s : clickableStyles)
        {
            if(s == style)
                return;
        }

        row.setClickable(false);
    }

    @Override
    public int getCount()
    {
        // Reports one row for an empty documents cursor so getView is asked for a position and can
        // show the unavailable placeholder.
        if (isDocumentsEmpty())
        {
            return 1;
        }
        else
        {
            return super.getCount();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        if (isDocumentsEmpty())
        {
            // A fresh view is built on every call, ignoring convertView, and no cursor data is
            // bound because the cursor has no rows.
            View row = newView(context, getCursor(), parent);
            showUnavailableDoc(row);
            return row;
        }
        else
        {
            return super.getView(position, convertView, parent);
        }
    }

    public TextView getTitleView()
    {

        return titleView;
    }

    public void enableEditMode()
    {

        // Only rows bound after this call pick up the edit layout and edit behaviour; nothing here
        // asks the list to rebind.
        editMode = true;
        updateLayoutResId();
    }

    /**
     * Returns true when there is no sync account and the activation flow has been started, meaning
     * the caller must stop; after activation the action first gets a chance at profile setup and
     * otherwise runs on the main thread. Declining or cancelling drops the action.
     */
    private boolean requireAttendeeLogin(String value, String title)
    {

        if (!AttendeeApi.getInstance()
            .hasSyncAccount())
        {

            AttendeeApi.getInstance()
                .activate(activity, new AttendeeApi.OnAttendeeActivatedListener()
                {
                    @Override
                    public void onActivated(boolean profileUpdated)
                    {

                        // If profile setup takes over, it runs the action itself once setup
                        // succeeds, so performAction is only posted here when it did not.
                        if (!runWhenAttendeeActive(value, title))
                        {

                            Util.runOnMainThread(() -> performAction(value, title));
                        }
                    }

                    @Override
                    public void onDeclined()
                    {

                    }

                    @Override
                    public void onCancel()
                    {

                    }
                });
            return true;
        }

        return false;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor)
    {
        super.bindView(view, context, cursor);

        // Column layout used below: 1 value, 2 title, 3 subtitle, 4 full target, 5 thumbnail URL,
        // 6 type code, 7 serial; column 0 is not read here.
        final String value = cursor.getString(1);
        String title = cursor.getString(2);
        String subtitle = cursor.getString(3);
        String typeFull = cursor.getString(4);
        String thumbUrl = cursor.getString(5);
        String type = cursor.getString(6);
        long serial = cursor.getLong(7);

        if (style.equals(DetailsDisplay.EStyle.DESCRIPTION_SHOW_MORE))
        {

            // Edit mode always shows the field, even empty, so a description can be entered.
            if (!TextUtils.isEmpty(value) || editMode)
            {

                TextView descriptionText = (TextView) view.findViewById(R.id.descriptionText);

                if (editMode)
                {
                    // In edit mode the description field becomes titleView, which is how callers
                    // read the edited text back through getTitleView.
                    titleView = descriptionText;
                    titleView.setText(value);
                }
                else
                {
                    ViewUtil.setupExpandableDescription(view, value, CONFIG.descriptionShowMoreMaxLines(), getDataObject());
                    descriptionText.setTextColor(ContextCompat.getColor(context, R.color.details_description_row_title_textColor));
                    Drawable d = Theme.resolveDrawable(context, R.drawable.details_row_bg);
                    Reflect.setBackground(getContentLayout(view), d);
                }
            }
            else
            {
                View layout = getViewHolder(view).get(R.id.content_layout);
                if (layout != null)
                    layout.getLayoutParams().height = 0;
            }
        }
        else if (style.equals(DetailsDisplay.EStyle.DOCUMENTS))
        {

            bindDocument(view, value, serial);
        }
        else if (style.equals(DetailsDisplay.EStyle.FEEDBACK))
        {

            bindFeedback(view, value);
        }
        else if (style.equals(DetailsDisplay.EStyle.QUESTION))
        {

            bindQuestion(view, value);
        }
        else if (style.equals(DetailsDisplay.EStyle.EMBEDDED_WEBSITE))
        {

            bindEmbeddedWebsite(view, value);
        }
        else
        {
            // Title fallback chain: cursor title, then extras "title_txt", then a style-specific
            // semantic title, then the raw value. Edit mode skips the middle two, so an empty edit
            // title shows the value. Example: ACTION_PHONE, empty title, no title_txt, type "v"
            // gives detailActionCall("venue").
            if (TextUtils.isEmpty(title) && extras != null && !editMode)
            {
                title = extras.optString("title_txt");
            }

            if (TextUtils.isEmpty(title) && !editMode)
            {
                // Returns null for styles without a semantic title, which leaves title empty and
                // lets the raw value fill in.
                title = getSemanticName(type);
            }

            if (TextUtils.isEmpty(title))
            {
                title = value;
            }

            // When no title could be found outside edit mode, none of the row's text, thumbnail or
            // click action is bound; only clickability is adjusted.
            if (!TextUtils.isEmpty(title) || editMode)
            {
                this.titleView = (TextView) view.findViewById(R.id.title);
                titleView.setText(title);

                TextView subtitleView = (TextView) view.findViewById(R.id.subtitle);

                // Extras "subtitle_txt" supplies the subtitle only when the cursor has none;
                // optString gives an empty string when absent, which hides the view.
                if (TextUtils.isEmpty(subtitle) && extras != null)
                {
                    subtitle = extras.optString("subtitle_txt");
                }

                if (!TextUtils.isEmpty(subtitle))
                {
                    ViewUtil.setLinkifiedText(subtitle, subtitleView);
                    subtitleView.setVisibility(View.VISIBLE);
                }
                else
                {
                    subtitleView.setVisibility(View.GONE);
                }
                
                ImageView thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
                // Icon priority: extras "thumb-android", then the style's default icon. The icon
                // serves as placeholder while thumbUrl loads, and the thumbnail is hidden only
                // when there is neither an icon nor a URL.
                Drawable iconDrawable = extras != null && extras.has("thumb-android") ? Theme.loadDrawable(extras.optString("thumb-android"), true)
                                                                                      : null;
                
                if(iconDrawable == null)
                {
                    iconDrawable = getDefaultIcon(context);
                }

                if (iconDrawable == null && TextUtils.isEmpty(thumbUrl))
                {
                    thumbnail.setVisibility(View.GONE);
                }
                else
                {
                    thumbnail.setVisibility(View.VISIBLE);
                    ImageUtil.PopulateImageView populateImageView = ImageUtil.PopulateImageView.create(thumbnail, thumbUrl);
                    populateImageView.setPlaceholder(iconDrawable);
                    populateImageView.load();
                }

                // A non-empty column 4 replaces the value as the argument handed to the tap
                // action, while the title stays the displayed one.
                String urlValue = !TextUtils.isEmpty(typeFull) ? typeFull : value;
                final String titleValue = title;
                setClickAction(view, urlValue, titleValue);

                if (extras != null && editMode && titleView != null)
                {
                    if (extras.has("placeholder"))
                    {
                        titleView.setHint(extras.optString("placeholder"));
                    }
                    if (extras.has("default_value"))
                    {
                        // The default is inserted only when the field gains focus while empty, so
                        // clearing it and refocusing inserts it again.
                        titleView.setOnFocusChangeListener((v, hasFocus) -> {
                            if (hasFocus && TextUtils.isEmpty(((TextView) v).getText()))
                            {
                                ((TextView) v).setText(extras.optString("default_value"));
                            }
                        });
                    }
                }

                if (threeLines)
                {
                    TextView subtitle2View = (TextView) view.findViewById(R.id.subtitle2);

                    DataObject obj = null;
                    
                    // Only "e" and "et" codes produce a second subtitle, built from a model object
                    // of that serial; any other code leaves subtitle2 untouched.
                    switch (type)
                    {

                        case "e":
                            obj = new Event(serial);
                            break;

                        case "et":
                            obj = new Index(serial);
                            break;
                    }

                    if(obj != null)
                    {
                        // The model object's name is shown upper-cased.
                        subtitle2View.setText(obj.name()
                                .toUpperCase());
                        subtitle2View.setVisibility(View.VISIBLE);
                    }
                }
            }

            // Must run after setClickAction, because setting a click listener makes the view
            // clickable again and would undo the non-clickable state.
            updateClickable(view);
        }
    }

    /**
     * Returns true when the attendee still needs profile setup and that flow has been started; the
     * action then runs on the main thread only if the result is Boolean true, while null or false
     * drops it.
     */
    private boolean runWhenAttendeeActive(String value, String title)
    {

        if (AttendeeApi.getInstance()
            .needsProfileSetup())
        {

            AttendeeApi.getInstance()
                .onAttendeeActivity((Activity) activity, (Boolean result) -> {

                    if (result != null && result)
                    {
                        Util.runOnMainThread(() -> performAction(value, title));
                    }
                });

            return true;
        }

        return false;
    }

    private void bindQuestion(View row, String connId)
    {
        // Stored before parsing, so getAnswersGroup returns the group even if the JSON below
        // fails.
        answersGroup = row.findViewById(R.id.answers_radio_group);

        try
        {

            TextView title = row.findViewById(R.id.title);
            // getString and getJSONArray throw when "title_txt" or "answers" is missing, which
            // skips every step after the failing call.
            title.setText(extras.getString("title_txt"));
            applyDefaultTitleColor(title, context);

            JSONArray answers = extras.getJSONArray("answers");
            int checked = -1;
            // The value column holds the saved answer text; it is matched against answers by exact
            // string equality, and if several answers match, the last index wins.
            boolean idPresent = !TextUtils.isEmpty(connId);

            for (int i = 0; i < answers.length(); i++)
            {
                if (idPresent && answers.getString(i).equals(connId))
                {
                    checked = i;
                }
            }

            int margin = Util.dipToPixels(10);

            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
                    RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);
            // Each button gets 10dp margins on left, top and right and none at the bottom, so the
            // buttons stack with a gap between them.
            params.setMargins(margin, margin, margin, 0);

            for (int i = 0; i < answers.length(); i++)
            {
                String answer = answers.getString(i);

                // The button context depends on the inherited useThemedInflater flag: a wrapper
                // with the app theme, or the activity itself.
                AzimovRadioButton rb = new AzimovRadioButton(useThemedInflater ? new ContextThemeWrapper(context, R.style.Theme_AzimovTheme)
                                                                    : activity);
                ViewUtil.generateId(rb);
                // The answer's index is kept as a tag so a caller can map the checked button back
                // to its position in "answers".
                rb.setTag(R.id.tag_answer_index, i);

                rb.setText(answer);
                // Answers can only be changed in edit mode; otherwise the saved choice is shown
                // read-only.
                rb.setEnabled(editMode);
                applyDefaultTitleColor(rb, context);
                answersGroup.addView(rb, params);
                rb.setButtonDrawable(R.drawable.btn_radio);

                if (checked >= 0 && checked == i)
                {
                    rb.setChecked(true);
                }
            }

        }
        catch (JSONException jsonE)
        {
            // Buttons added before a JSON failure stay in the group.
            Log.warn("DataExtensionAdapter", "Error while parsing a question JSON options", jsonE);
        }
    }

    protected DataObject getDataObject()
    {
        return dataObject;
    }

    /**
     * Replaces tokens through the data object, optionally with the "trim" map from extras, then
     * always applies the URL auth replacer, even when there is no data object.
     */
    private String resolveText(String value)
    {
        if (dataObject != null)
        {
            Map<String, String> trimStyle = null;
            if (extras != null && extras.has("trim"))
            {
                trimStyle = com.selbero.azimov.util.Util.jsonToMap(extras.optJSONObject("trim"));
            }
            value = dataObject.replaceTokens(context, value, trimStyle, false);
        }
        return Product.getInstance().getUrlAuthReplacer().replaceAuth(context, value);
    }

    public RadioGroup getAnswersGroup()
    {

        return answersGroup;
    }

    /**
     * Returns null for styles not listed here (including DOCUMENTS-like or custom styles), so
     * those rows show no thumbnail unless a URL or "thumb-android" supplies one.
     */
    private Drawable getDefaultIcon(Context context)
    {
        Drawable iconDrawable = null;
        if (style.equals(DetailsDisplay.EStyle.VIDEO))
        {
            Theme.DrawableBuilder builder = Theme.DrawableBuilder.of(context);
            builder.setDefaultRes(R.drawable.ic_social_video);
            iconDrawable = builder.build();
        }
        else if (style.equals(DetailsDisplay.EStyle.MUSIC) || style.equals(DetailsDisplay.EStyle.GOOGLE_PLAY))
        {
            Theme.DrawableBuilder builder = Theme.DrawableBuilder.of(context);
            builder.setDefaultRes(R.drawable.ic_social_music);
            iconDrawable = builder.build();
        }
        else if (style.equals(DetailsDisplay.EStyle.ACTION_EMAIL))
        {
            Theme.DrawableBuilder builder = Theme.DrawableBuilder.of(context);
            builder.setDefaultRes(R.drawable.ic_social_email);
            iconDrawable = builder.build();
        }
        else if (style.equals(DetailsDisplay.EStyle.ACTION_PHONE))
        {
            Theme.DrawableBuilder builder = Theme.DrawableBuilder.of(context);
            builder.setDefaultRes(R.drawable.ic_social_phone);
            iconDrawable = builder.build();
        }
        else if (style.equals(DetailsDisplay.EStyle.ACTION_FACEBOOK))
        {
            Theme.DrawableBuilder builder = Theme.DrawableBuilder.of(context);
            builder.setDefaultRes(R.drawable.ic_social_facebook);
            iconDrawable = builder.build();
        }
        else if (style.equals(DetailsDisplay.EStyle.ACTION_TWITTER))
        {
            Theme.DrawableBuilder builder = Theme.DrawableBuilder.of(context);
            builder.setDefaultRes(R.drawable.ic_social_twitter);
            iconDrawable = builder.build();
        }
        else if (style.equals(DetailsDisplay.EStyle.ACTION_LINKEDIN))
        {
            Theme.DrawableBuilder builder = Theme.DrawableBuilder.of(context);
            builder.setDefaultRes(R.drawable.ic_social_linkedin);
            iconDrawable = builder.build();
        }
        else if (style.equals(DetailsDisplay.EStyle.ACTION_WEB) || style.equals(DetailsDisplay.EStyle.LINK_REPLACE)
                || style.equals(DetailsDisplay.EStyle.DEEP_LINK) || style.equals(DetailsDisplay.EStyle.DEEP_LINK_FIX))
        {
            Theme.DrawableBuilder builder = Theme.DrawableBuilder.of(context);
            builder.setDefaultRes(R.drawable.ic_social_website);
            iconDrawable = builder.build();
        }
        else if (style.equals(DetailsDisplay.EStyle.FLICKR_GROUP) || style.equals(DetailsDisplay.EStyle.FLICKR_SET))
        {
            Theme.DrawableBuilder builder = Theme.DrawableBuilder.of(context);
            builder.setDefaultRes(R.drawable.ic_social_flickr);
            iconDrawable = builder.build();
        }
        return iconDrawable;
    }

    /**
     * Only acts when the row layout is a FeedbackViewGroup; the value must be a decimal integer,
     * as Integer.valueOf throws NumberFormatException for null or non-numeric text.
     */
    private void bindFeedback(View row, String idStr)
    {
        if (row instanceof FeedbackViewGroup)
        {
            FeedbackViewGroup feedbackVG = (FeedbackViewGroup) row;
            feedbackVG.bindDataObject(dataObject, Integer.valueOf(idStr));
        }
    }

    private String getSemanticName(String code)
    {
        // Unknown type codes fall back to "event", the same as "e".
        String semanticId = "event";

        switch (code)
        {
            case "a":
                semanticId = "attendee";
                break;

            case "e":
                semanticId = "event";
                break;

            case "et":
                semanticId = "event_type";
                break;

            case "v":
                semanticId = "venue";
                break;
        }

        // Styles without a branch below return null, so the caller falls through to the raw value
        // as title.
        if (style.equals(DetailsDisplay.EStyle.ACTION_FACEBOOK))
        {
            return SEMANTICS.detailViewFacebookActionTitle(semanticId);
        }
        else if (style.equals(DetailsDisplay.EStyle.ACTION_TWITTER))
        {
            return SEMANTICS.detailViewTwitterActionTitle(semanticId);
        }
        else if (style.equals(DetailsDisplay.EStyle.ACTION_LINKEDIN))
        {
            return SEMANTICS.detailViewLinkedinActionTitle(semanticId);
        }
        else if (style.equals(DetailsDisplay.EStyle.ACTION_EMAIL))
        {
            return SEMANTICS.detailActionExchangeEmail(semanticId);
        }
        else if (style.equals(DetailsDisplay.EStyle.ACTION_PHONE))
        {
            return SEMANTICS.detailActionCall(semanticId);
        }
        else if (style.equals(DetailsDisplay.EStyle.ACTION_WEB) || style.equals(DetailsDisplay.EStyle.LINK_REPLACE))
        {
            return SEMANTICS.detailVisitWebsiteActionTitle(semanticId);
        }
        else if (style.equals(DetailsDisplay.EStyle.MUSIC))
        {
            return SEMANTICS.detailPlayMusicActionTitle(semanticId);
        }
        else if (style.equals(DetailsDisplay.EStyle.GOOGLE_PLAY))
        {
            return SEMANTICS.detailGooglePlayActionTitle(semanticId);
        }
        else if (style.equals(DetailsDisplay.EStyle.VIDEO))
        {
            return SEMANTICS.detailWatchVideoActionTitle(semanticId);
        }
        else if (style.equals(DetailsDisplay.EStyle.FLICKR_GROUP) || style.equals(DetailsDisplay.EStyle.FLICKR_SET))
        {
            return SEMANTICS.flickrTitle();
        }
        else
        {
            return null;
        }
    }

    private void setClickAction(View view, final String value, final String title)
    {

        // The listener reads extras at tap time; with "needs_login" set, the login check runs
        // first and then the profile check, and either one taking over stops the immediate action.
        view.setOnClickListener((View v) -> {

            if (extras != null && extras.optBoolean("needs_login", false))
            {

                if (requireAttendeeLogin(value, title))
                {
                    return;
                }
                else if (runWhenAttendeeActive(value, title))
                {
                    return;
                }
            }

            performAction(value, title);
        });
    }

    private void bindDocument(View row, final String value, long serial)
    {

        // An unparseable value yields a null document and the unavailable placeholder instead of a
        // download row.
        final Doc doc = Product.getInstance()
            .getDocumentsRequest()
            .parseDoc(value);

        if (doc == null)
        {
            showUnavailableDoc(row);
        }
        else
        {
            ((TextView) row.findViewById(R.id.title)).setText(doc.getTitle());
            String subtitle = doc.getSubtitle();

            if (!TextUtils.isEmpty(subtitle))
            {
                ((TextView) row.findViewById(R.id.subtitle)).setText(subtitle);
                row.findViewById(R.id.subtitle).setVisibility(View.VISIBLE);
            }
            else
            {
                row.findViewById(R.id.subtitle)
                    .setVisibility(View.GONE);
            }

            row.findViewById(R.id.thumbnail)
                .setVisibility(View.VISIBLE);

            // The cache is keyed by the original serial and the original database code, so the
            // icon shows whether this document was already downloaded.
            String originalSerial = Event.queryOriginalSerial(serial);

            if (Product.getInstance()
                .getDocumentsRequest()
                .checkCache(context, CachePidTable.getInstance(context)
                        .getOriginalCode(Model.getDbName()), originalSerial, doc))
            {
                ((ImageView) row.findViewById(R.id.thumbnail)).setImageResource(R.drawable.ic_download_completed);
            }
            else
            {
                ((ImageView) row.findViewById(R.id.thumbnail)).setImageResource(R.drawable.ic_download);
            }

            row.setOnClickListener((View v) -> {

                GameApi.getInstance().trackAction(GameActionType.DETAIL_DOCUMENT, dataObject, doc.getUrl());

                // Blocks repeated taps while a download is running; the completion callback makes
                // the row clickable again.
                v.setClickable(false);

                // The search key is ignored so it cannot interrupt the non-cancelable progress
                // dialog.
                final ProgressDialog progressDialog = new ProgressDialog(activity) {
                    @Override
                    public boolean onSearchRequested()
                    {
                        return false;
                    }
                };
                progressDialog.setTitle(R.string.eventdetail_doc_loading);
                progressDialog.setCancelable(false);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.show();

                Product.getInstance()
                    .getDocumentsRequest()
                    .downloadDocument(activity, CachePidTable.getInstance(context)
                            .getOriginalCode(Model.getDbName()), originalSerial, doc, (href, path, permission, restart) -> {
                                // When the adapter's context is gone, the callback does nothing
                                // further.
                                if (context == null)
                                {
                                    return;
                                }

                                // UI updates are posted to the main thread because the download
                                // callbacks may arrive on another thread.
                                Util.runOnMainThread(() -> {
                                    progressDialog.dismiss();
                                    v.setClickable(true);
                                    // A null path means the file could not be saved or opened, and
                                    // the permission reported by the callback is requested
                                    // instead.
                                    if (path != null)
                                    {
                                        Product.getInstance()
                                            .getAnalyticsManager()
                                            .trackEvent(new GenericAnalyticEvent(analyticsSource, "Open Doc", doc.getTitle()));
                                        Util.openPdf(context, path);
                                        ((ImageView) v.findViewById(R.id.thumbnail)).setImageResource(R.drawable.ic_download_completed);
                                    }
                                    else
                                    {
                                        Product.getInstance()
                                            .getDocumentsRequest()
                                            .promptPermission(activity, permission);
                                    }
                                });
                            }, (length, contentLength) -> Util.runOnMainThread(() -> {
                                progressDialog.setMax(100);
                                // Progress is a percentage of the content length, e.g. 512 of 2048
                                // bytes gives 100 * 512 / 2048 = 25.
                                progressDialog.setProgress((int) (100 * length / contentLength));
                            }));
            });
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void bindEmbeddedWebsite(View view, final String href)
    {
        WebView webView = (WebView) view.findViewById(R.id.webview);

        // The link goes through token and auth replacement before loading, like LINK_REPLACE taps.
        String url = resolveText(href);
        webView.loadUrl(url);

        // Keeps navigations inside the embedded view: the client loads each new URL itself and
        // returns true, so no external browser is started.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                view.loadUrl(url);
                return true;
            }
        });

        // An empty configured user agent leaves the WebView default in place.
        String userAgentValue = CONFIG.userAgent();
        if (!TextUtils.isEmpty(userAgentValue))
        {
            webView.getSettings().setUserAgentString(userAgentValue);
        }

        webView.getSettings().setJavaScriptEnabled(true); // enable javascript
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(CONFIG.webviewEnableViewport());

        // Online pages load with normal caching; offline they come from cache even when stale.
        if (NetworkUtil.isOnline())
        {
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        }
        else
        {
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK); // load
            // from
            // cache
            // if
            // there is
            // no
            // internet
        }

        // The height comes from extras "height" in dp; a missing key gives optInt's 0, so the
        // embedded site gets zero height.
        int viewHeight = Util.dipToPixels(extras.optInt("height"));
        View container = view.findViewById(R.id.content_layout);
        ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, viewHeight);
        container.setLayoutParams(params);
    }
}
