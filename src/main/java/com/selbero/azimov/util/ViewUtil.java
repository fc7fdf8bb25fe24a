/*
 * Static helpers that inflate, fill and theme Android views: list rows, section and details
 * headers, dividers, spacers, placeholders, menu text items, and expandable descriptions whose
 * HTML links open through InAppBrowserURLSpan. MakeRowItem and MakeSectionHeaderItem are fluent
 * builders that only gather values until build(). For rows, build() hands those values to
 * buildTwoLineRow or buildOneLineRow, depending on whether a subtitle is set. Description text
 * flows from setupExpandableDescription through setLinkifiedText to setTextWithLinks. The expand
 * state is kept as a Boolean tag on the description TextView, shared by a one-time pre-draw check
 * and by the click listener that toggles it and reports analytics. Several colours, dimensions and
 * drawables are read through Theme lookups that are given a default resource.
 */
package com.selbero.azimov.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;

import com.pritelor.analytics.events.GenericAnalyticEvent;
import com.pritelor.analytics2.AnalyticsComponent;
import com.pritelor.config.CONFIG;
import com.pritelor.core.model.Product;
import com.pritelor.detail.analytics.DescriptionExpandCollapseTrackEvent;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.enums.HeaderType;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Reflect;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.view.AzimovTagHandler;
import com.selbero.azimov.view.AzimovTextView;
import com.selbero.azimov.view.HeaderView;

/**
 * View helper methods
 */
public class ViewUtil {

    /**
     * Generate an Id for the given {@link View}
     * @param view the given {@link View}
     */
    public static void generateId(View view) {
        // Replaces any id the view already had. View.generateViewId returns values that do not
        // collide with aapt-assigned R.id values, so lookups by generated id stay unambiguous.
        view.setId(View.generateViewId());
    }

    /**
     * Chooses which default drawable createPlaceholderWithText falls back to. DETAILS_EVENT has no
     * case of its own and shares GENERIC's placeholder.
     */
    public enum PLACEHOLDER_TYPE {
        GENERIC,
        EVENT,
        INDEX,
        VENUE,
        ATTENDEE,
        SPEAKER,
        EXHIBITOR,
        DETAILS_EVENT
    }

    /**
     * Set the visibility of a {@link View}, null safe
     * @param view the {@link View}
     * @param visibility the visibility
     */
    public static void setViewVisibility(View view, int visibility) {
        // A null view is a no-op, so callers can pass the result of a findViewById that found
        // nothing.
        if(view != null) {
            view.setVisibility(visibility);
        }
    }

    /**
     * Checks the parent hierarchy of the given {@link View}
     * to find the parent with a bottom alert holder tag
     *
     * @param view the given view
     * @return the {@link RelativeLayout} or null
     */
    public static RelativeLayout findBottomAlertHolder(View view) {
        // The search starts at the view itself, so a holder passed in directly is returned as is.
        if(view == null) return null;
        do {
            // The tag is compared with equals on the literal, so a null tag simply fails the test.
            // A view with the right tag that is not a RelativeLayout is skipped and the climb
            // continues.
            if("bottom_alert_holder".equals(view.getTag()) && view instanceof RelativeLayout) {
                return (RelativeLayout) view;
            }

            // At the top of the hierarchy the parent is not a View (or is null when detached),
            // which ends the loop with null.
            ViewParent parent = view.getParent();
            if(parent instanceof View) {
                view = (View) parent;
            } else {
                view = null;
            }
        } while(view != null);

        return null;
    }

    /**
     * Create a SectionHeader item View
     */
    @Deprecated
    public static View createListHeader2Lines(Context context, String title, String subtitle) {
        // Inflated with no parent, so the layout root's layout_* attributes are not applied here.
        View row = View.inflate(context, R.layout.list_header_2lines, null);

        TextView label = (TextView) row.findViewById(R.id.title);
        // One themed colour is used for both the title and the subtitle.
        int fontColor = Theme.getColor(context,R.color.row_list_header_textColor);
        label.setTextColor(fontColor);
        label.setText(title);

        TextView labelSubTitle = (TextView) row.findViewById(R.id.subtitle);
        // Only a null subtitle hides the second line; an empty string still leaves it visible with
        // no text.
        if(subtitle != null){

            labelSubTitle.setTextColor(fontColor);
            labelSubTitle.setText(subtitle);
            labelSubTitle.setVisibility(View.VISIBLE);

        }else{
            labelSubTitle.setVisibility(View.GONE);
        }

        return row;
    }

    /**
     * Shared by MakeRowItem.build for rows without a subtitle. The inflated layout must contain
     * R.id.title, R.id.thumbnail and R.id.divider, because each lookup is dereferenced without a
     * null check.
     */
    private static View buildOneLineRow(Context context, String imageUrl, Drawable defaultIcon, String title,
            int actionToPerform, View.OnClickListener itemOnClickListener, int row1lineLayout, boolean showDivider) {

        View row = View.inflate(context, row1lineLayout, null);

        // The action code is stored as an autoboxed Integer tag, which a shared click listener can
        // read back with getTag().
        row.setTag(actionToPerform);
        if (itemOnClickListener != null) {
            row.setOnClickListener(itemOnClickListener);
        }

        TextView label = (TextView) row.findViewById(R.id.title);
        label.setText(title);

        ImageView thumbnail = (ImageView) row.findViewById(R.id.thumbnail);
        // With neither an image URL nor a default icon, the thumbnail is hidden. The label's left
        // padding then becomes the thumbnail's left padding plus 5 dp, so the text does not sit
        // against the edge.
        if (imageUrl == null && defaultIcon == null) {
            thumbnail.setVisibility(View.GONE);
            label.setPadding(thumbnail.getPaddingLeft() + Util.dipToPixelsRounded(5), label.getPaddingTop(), label.getPaddingRight(),label.getPaddingBottom());
        } else {
            thumbnail.setVisibility(View.VISIBLE);
            // Reached when either an image URL or an icon exists. The URL may still be null here,
            // with the icon passed as the placeholder.
            ImageUtil.PopulateImageView pimage = ImageUtil.PopulateImageView.create(thumbnail, imageUrl);
            pimage.setPlaceholder(defaultIcon);
            pimage.load();
        }

        row.findViewById(R.id.divider).setVisibility(showDivider ? View.VISIBLE : View.GONE);

        return row;
    }

    /**
     * Same contract as buildOneLineRow, with R.id.subtitle also required. The no-image case is
     * handled differently: the whole row gets 10 dp side and 5 dp vertical padding instead of a
     * label offset.
     */
    private static View buildTwoLineRow(Context context, String imageUrl, Drawable defaultIcon, String title,
                                        String subtitle, int actionToPerform, View.OnClickListener itemOnClickListener, int row2linesLayout, boolean showDivider) {

        View row = View.inflate(context, row2linesLayout, null);

        row.setTag(actionToPerform);
        TextView labelTitle = (TextView) row.findViewById(R.id.title);
        labelTitle.setText(title);

        TextView labelSubTitle = (TextView) row.findViewById(R.id.subtitle);
        labelSubTitle.setText(subtitle);


        ImageView thumbnail = (ImageView) row.findViewById(R.id.thumbnail);
        if (imageUrl == null && defaultIcon == null) {
            int standardPadding = Util.dipToPixels(10);
            int verticalPadding = Util.dipToPixels(5);

            row.setPadding(standardPadding, verticalPadding, standardPadding, verticalPadding);
            thumbnail.setVisibility(View.GONE);
        } else {
            thumbnail.setVisibility(View.VISIBLE);
            ImageUtil.PopulateImageView pimage = ImageUtil.PopulateImageView.create(thumbnail, imageUrl);
            pimage.setPlaceholder(defaultIcon);
            pimage.load();
        }

        if (itemOnClickListener != null) {
            row.setOnClickListener(itemOnClickListener);
        }

        row.findViewById(R.id.divider).setVisibility(showDivider ? View.VISIBLE : View.GONE);

        return row;
    }

    /**
     * A "show more" style toggle button
     *
     * @param context
     * @param descriptionText
     * @param collapsedLines
     * @return
     */
    public static View createShowMoreView(Context context, String descriptionText, int collapsedLines) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with no root and not attached; the caller adds the returned view to its own
        // container.
        View view = inflater.inflate(R.layout.description_show_more, null, false);

        setupDescription(view, descriptionText, collapsedLines);
        return view;
    }

    public static void setupDescription(View view, String descriptionText, int collapsedLines) {
        // With no DataObject, clicks report only the generic analytics event, never a
        // DescriptionExpandCollapseTrackEvent.
        setupExpandableDescription(view, descriptionText, collapsedLines, null);
    }

    /**
     * The view must contain R.id.label, R.id.expandDescriptionBtn and R.id.descriptionText, and
     * the button must contain R.id.image and R.id.label. collapsedLines is both the initial max
     * line count and the threshold that decides whether the button appears.
     */
    public static void setupExpandableDescription(View view, String descriptionText, final int collapsedLines, final DataObject dataObject) {
        TextView labelTitle = (TextView) view.findViewById(R.id.label);
        labelTitle.setText(R.string.show_more);

        final View expandDescription = view.findViewById(R.id.expandDescriptionBtn);

        final TextView descriptionView = (TextView) view.findViewById(R.id.descriptionText);
        descriptionView.setVisibility(View.VISIBLE);

        //collapsed by default; a true tag means the next click expands
        descriptionView.setMaxLines(collapsedLines);
        descriptionView.setTag(true);
        descriptionView.setBackgroundResource(R.color.transparent);

        Theme.GetDimension lineSpacingExtra = Theme.GetDimension.of(descriptionView.getContext());
        lineSpacingExtra.setDefaultRes(R.dimen.line_space_extra_description);
        // The themed dimension is added as extra spacing, while the 1.0 multiplier keeps the
        // normal line height.
        descriptionView.setLineSpacing(lineSpacingExtra.asFloat(), 1.0f);

        // The text is set before the pre-draw listener is registered, so the line count it reads
        // reflects this text.
        ViewUtil.setLinkifiedText(descriptionText, descriptionView);

        // Created once and attached only if the pre-draw check finds overflow; it reads and flips
        // the shared Boolean tag on descriptionView.
        final View.OnClickListener showMoreClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImageView imageView = (ImageView) expandDescription.findViewById(R.id.image);
                    TextView labelTitle = (TextView) expandDescription.findViewById(R.id.label);

                    // Relies on the tag still being the Boolean set during setup; any other code
                    // that changes descriptionView's tag would break this cast or its unboxing.
                    Boolean b = (Boolean) descriptionView.getTag();
                    if (b) {
                        // Integer.MAX_VALUE lifts the line limit, so the full description is
                        // shown.
                        descriptionView.setMaxLines(Integer.MAX_VALUE);
                        imageView.setImageResource(R.drawable.showall_uparrow);
                        labelTitle.setText(R.string.show_less);
                    } else {
                        descriptionView.setMaxLines(collapsedLines);
                        imageView.setImageResource(R.drawable.showall_downarrow);
                        labelTitle.setText(R.string.show_more);
                    }

                    //toggle the boolean
                    descriptionView.setTag(!b);

                    // b holds the state before this click, so true means the click just expanded
                    // the text and is logged as "Expand".
                    GenericAnalyticEvent showMore = new GenericAnalyticEvent("Details", "Description Show More", b ? "Expand" : "Collapse");
                    Product.getInstance().getAnalyticsManager().trackEvent(showMore);

                    // Only when a DataObject was supplied. The event gets the same pre-click flag
                    // b, and ExpandTrackEventMapper hands it on unchanged.
                    if (dataObject != null) {
                        Product.getInstance().getAppComponent(AnalyticsComponent.class)
                                .getTrackUseCase()
                                .track(new DescriptionExpandCollapseTrackEvent(b, dataObject), ExpandTrackEventMapper.INSTANCE);
                    }
                }
            };

        final ViewTreeObserver observer = descriptionView.getViewTreeObserver();
        if (observer != null) {
            // The line count is only known once the text has been laid out, so the check waits for
            // the first pre-draw pass instead of running now.
            observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    int lineCount = descriptionView.getLineCount();

                    // Example: with collapsedLines 3, text laid out on 5 lines shows the button
                    // with the down arrow and show_more, while 3 lines hide it and attach no
                    // listener.
                    if (lineCount > collapsedLines) {
                        expandDescription.setVisibility(View.VISIBLE);

                        ImageView imageView = (ImageView) expandDescription.findViewById(R.id.image);
                        TextView labelTitle = (TextView) expandDescription.findViewById(R.id.label);

                        imageView.setImageResource(R.drawable.showall_downarrow);
                        labelTitle.setText(R.string.show_more);
                        expandDescription.setOnClickListener(
                                showMoreClickListener);

                    } else {
                        expandDescription.setVisibility(View.GONE);
                    }

                    // The listener removes itself, so the check runs once; later text or width
                    // changes do not re-evaluate the button. Returning true lets this frame draw.
                    descriptionView.getViewTreeObserver().removeOnPreDrawListener(this);
                    return true;
                }
            });
        }
    }

    /**
     * Sets the text of a textview, making html links clickable.
     *
     * @param input     The string/description shown on the Textview
     * @param textview  The Textview that you're settings the link/url on
     */
    public static void setLinkifiedText(String input, TextView textview) {
        // Links open without finishing the current activity.
        ViewUtil.setTextWithLinks(input, textview, false);
    }

    /**
     * Renders html text and makes its links clickable, opening them through an {@link InAppBrowserURLSpan}.
     * Text without html tags is set as is.
     *
     * @param html                     The string/description shown on the Textview
     * @param textview                 The Textview that you're settings the link/url on
     * @param finishActivityOnInappOpen Whether to call finish activity when opening the link in an in-app-browser
     */
    public static void setTextWithLinks(String html, TextView textview, boolean finishActivityOnInappOpen) {

        // Only "<html>", "</p>" or "</a>" mark the input as HTML. For example, "<b>x</b>" alone
        // takes the plain branch and shows its tags literally. Null or empty input also takes the
        // plain branch.
        if (!TextUtils.isEmpty(html) && (html.contains("<html>") || html.contains("</p>") || html.contains("</a>"))) {
            // String has html tags
            html = html.replaceAll("\t", " ").replaceAll("\u201d", "\"");
            // Tabs become spaces and U+201D becomes a straight quote before parsing. Unknown tags
            // are passed to AzimovTagHandler.
            textview.setText(Html.fromHtml(html, null, new AzimovTagHandler()));
            // The movement method is set before getText() is read, because TextView then stores
            // its text as a SpannableString. That makes the cast below hold, and span edits change
            // the displayed text in place.
            textview.setMovementMethod(LinkMovementMethod.getInstance());

            SpannableString linkified = (SpannableString) textview.getText();
            URLSpan[] spans = linkified.getSpans(0, linkified.length(), URLSpan.class);
            // Each URLSpan is removed and an InAppBrowserURLSpan with the same URL is set over the
            // same start and end. Text without links leaves the loop empty.
            for (URLSpan old_span : spans) {
                int start = linkified.getSpanStart(old_span);
                int end = linkified.getSpanEnd(old_span);

                linkified.removeSpan(old_span);

                InAppBrowserURLSpan myspan = new InAppBrowserURLSpan(old_span.getURL(), finishActivityOnInappOpen, textview.getContext());
                linkified.setSpan(myspan, start, end, 0);
            }

        } else {
            // HTML tags are not present, possibly string is just text
            textview.setText(html);
        }

    }

    /**
     * Create a default divider, spaced
     *
     * @param context
     * @return
     */
    public static View createDefaultDivider(Context context) {
        // Spaced means 4 dp of margin above and below the separator line.
        return createDivider(context, true);
    }

    /**
     * Create a divider
     *
     * @param context
     * @param spaced
     * @return
     */
    public static View createDivider(Context context, boolean spaced) {
        // The divider colour comes straight from R.color.divider_line, not from a Theme lookup.
        int color = ContextCompat.getColor(context, R.color.divider_line);

        return createColoredSeparator(context, color, spaced);
    }

    /**
     * Create a coloed separator
     *
     * @param context
     * @param color
     * @param spaced
     * @return
     */
    public static View createColoredSeparator(Context context, int color, boolean spaced) {
        // R.layout.listitem_separator must give R.id.separator LinearLayout.LayoutParams, or the
        // cast below throws ClassCastException.
        View v = LayoutInflater.from(context).inflate(R.layout.listitem_separator, null, false);

        View separator = v.findViewById(R.id.separator);
        separator.setBackgroundColor(color);

        if (spaced) {
            int padding = Util.dipToPixels(4);
            // The params object is changed in place without setLayoutParams; the view has not been
            // laid out yet, so the margins apply at its first layout. Without spacing, the
            // layout's own margins stay.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) separator.getLayoutParams();
            params.setMargins(0, padding, 0, padding);
        }

        return v;
    }

    /**
     * Create the details header
     *
     * @param activity
     * @return
     */
    public static View createDefaultDetailsHeader(Activity activity) {
        // Equivalent to createDetailsHeader with HeaderType.DEFAULT.
        return createDetailsHeader(activity, HeaderType.DEFAULT);
    }

    /**
     * Creates a details header for the given activity
     *
     * @param context
     * @return the header
     */
    public static View createDetailsHeader(Activity context, HeaderType headerType) {
        View v;

        // headerType must not be null, since switching on a null enum throws. WIDE and WIDE_XL
        // share one layout, and DEFAULT or any other value uses details_header.
        switch (headerType) {
            case WIDE:
            case WIDE_XL:
                v = View.inflate(context, R.layout.details_header_wide, null);
                break;

            case CENTERED:
                v = View.inflate(context, R.layout.details_header_centered, null);
                break;

            case DEFAULT:
            default:
                v = View.inflate(context, R.layout.details_header, null);
                break;
        }

        // Apply theme settings
        int headerTextColor = R.color.section_header_textColor;
        // Empty prefix and suffix are passed, with section_header_textColor as the default
        // resource for both the title and subtitle colours.
        ViewUtil.styleDetailsHeader(context, v, "", "", headerTextColor, headerTextColor);

        return v;
    }

    /**
     * Styles the given details header
     */
    public static void styleDetailsHeader(Activity activity, View header, String resourcePrefix, String resourceSuffix, int headerTextColorDefaultRes, int subtitleDefaultRes) {

        // Adjust padding
        if(activity != null && Util.isSlavePaneShown(activity)) {
            // Header padding is replaced only when an activity is given and Util.isSlavePaneShown
            // reports true; otherwise the layout's padding is kept.
            Theme.GetDimension horizontalPadding = Theme.GetDimension.of(activity.getApplicationContext());
            horizontalPadding.setDefaultRes(R.dimen.detail_header_tablet_horizontal_padding);
            int horizontalPaddingPixels = horizontalPadding.asInt();

            Theme.GetDimension verticalPadding = Theme.GetDimension.of(activity.getApplicationContext());
            verticalPadding.setDefaultRes(R.dimen.detail_header_tablet_vertical_padding);
            int verticalPaddingPixels = verticalPadding.asInt();

            header.setPadding(horizontalPaddingPixels, verticalPaddingPixels, horizontalPaddingPixels, verticalPaddingPixels);
        }

        // Adjust Margin
        TextView category = (TextView) header.findViewById(R.id.details_header_text_category);
        if(category != null) { // Check for null because some details headers don't have a category

            ViewGroup.LayoutParams categoryParams = category.getLayoutParams();
            // The theme integer is a dp value converted to pixels and used on all four sides.
            int categoryMargin = Util.dipToPixels(Theme.getInteger(R.integer.details_header_category_margin));

            // Only LinearLayout and RelativeLayout params are adjusted; under any other parent
            // type the category keeps its layout margins.
            if (categoryParams instanceof LinearLayout.LayoutParams) {
                ((LinearLayout.LayoutParams) categoryParams).setMargins(categoryMargin, categoryMargin, categoryMargin, categoryMargin);
            } else if(categoryParams instanceof RelativeLayout.LayoutParams) {
                ((RelativeLayout.LayoutParams) categoryParams).setMargins(categoryMargin, categoryMargin, categoryMargin, categoryMargin);
            }
        }

        // Adjust color
        TextView title = (TextView) header.findViewById(R.id.header_name);
        if (title != null) {
            // The colour lookup uses the caller's prefix and suffix. When asInteger returns null,
            // the title keeps its layout colour.
            Theme.GetColor headerTextColor = Theme.GetColor.of(Controller.getAppContext());
            headerTextColor.setPrefix(resourcePrefix);
            headerTextColor.setSuffix(resourceSuffix);
            headerTextColor.setDefaultRes(headerTextColorDefaultRes);
            Integer headerTextColorPixels = headerTextColor.asInteger();
            if (headerTextColorPixels != null) {
                title.setTextColor(headerTextColorPixels);
            }

            int textSizeSpHeader = Theme.getInteger(R.integer.details_header_title_textSize);
            // Tablets get 6 sp more than the theme value; for example, 18 becomes 24 sp.
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, Util.isTablet() ? textSizeSpHeader + 6 : textSizeSpHeader);
        }


        TextView subtitle = (TextView) header.findViewById(R.id.subtitle);
        if (subtitle != null) {

            // When CONFIG hides subtitles, the subtitle view is removed from layout. When shown,
            // its size is not raised on tablets, unlike the title's.
            if(CONFIG.showDetailsHeaderSubtitle()) {
                // Update style
                Theme.GetColor subtitleColor = Theme.GetColor.of(Controller.getAppContext());
                subtitleColor.setPrefix(resourcePrefix);
                subtitleColor.setSuffix(resourceSuffix);
                subtitleColor.setDefaultRes(subtitleDefaultRes);
                Integer subtitleColorPixels = subtitleColor.asInteger();
                if (subtitleColorPixels != null) {
                    subtitle.setTextColor(subtitleColorPixels);
                }

                int textSizeSpSubtitle = Theme.getInteger(R.integer.details_header_subtitle_textSize);
                subtitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSpSubtitle);
            } else {
                // Hide subtitle
                subtitle.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Create a spacing item
     *
     * @param context
     * @param heightDp
     * @return
     */
    public static View createSpacer(Context context, int heightDp) {
        View view = new View(context);
        // Uses AbsListView.LayoutParams, the type list views expect for item views. The view fills
        // the parent's width, and heightDp is converted to pixels.
        view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, Util.dipToPixels(heightDp)));

        return view;
    }

    public static void applyColorFilter(Drawable d, int color) {
        // A colour of 0 leaves the drawable untouched, keeping any filter it already had. MULTIPLY
        // scales each channel, so white areas take the colour and black stays black.
        if (color != 0) {
            d.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));
        }
    }

    /**
     * Set the text of a text view, or hide it if the text is empty
     *
     * @param textView
     * @param text
     */
    public static void setTextOrHide(TextView textView, String text) {
        // Null and empty both hide the view as GONE; whitespace-only text is still shown.
        if(TextUtils.isEmpty(text)) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
            textView.setText(text);
        }
    }

    /**
     * Set the text of a {@link TextView} from a string res, or hide it if the string is empty
     * @param textView the {@link TextView}
     * @param stringRes the string res
     * @param ctx the {@link Context} to use
     */
    public static void setStringResOrHide(TextView textView, int stringRes, Context ctx) {
        // With a null context nothing changes, not even visibility. An unknown resource id makes
        // getString throw.
        if(ctx == null) return;

        String text = ctx.getString(stringRes);

        if(TextUtils.isEmpty(text)) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
            textView.setText(text);
        }
    }

    /**
     * Parse a hexadecimal color string into an {@link Integer}
     * @param hexColor hexadecimal color string, with or without a leading '#'
     * @return an {@link Integer} representation of the color
     */
    public static Integer parseHexColor(String hexColor) {
        // Null, empty, or five characters or fewer returns null, so "#FFF" or "FFF" is rejected
        // before parsing.
        if(TextUtils.isEmpty(hexColor) || hexColor.length() <= 5) return null;

        // Every input ends up starting with '#', so only #RRGGBB or #AARRGGBB parses. For example,
        // "FF0000" becomes "#FF0000" and then opaque red, 0xFFFF0000.
        if(!hexColor.startsWith("#")) {
            hexColor = "#" + hexColor;
        }

        try {
            int color = Color.parseColor(hexColor);
            return color;
        } catch (Exception ex) {
            // A malformed value such as "#GG0000" makes parseColor throw IllegalArgumentException;
            // it is logged here and the method returns null.
            Log.warn("ViewUtil", "parseHexColor: " + hexColor, ex);
        }

        // Bad hex code
        return null;
    }


    /**
     * Style a list view
     *
     * @param activity
     * @param listView
     * @param includeBackgroundColor
     */
    public static void styleListView(Activity activity, ListView listView, boolean includeBackgroundColor) {

        if(includeBackgroundColor) {
            // Set the default list background
            Theme.DrawableBuilder listBg = Theme.DrawableBuilder.of(activity);
            // Without a themed override, the list background falls back to
            // R.color.default_main_bg.
            listBg.setDefaultRes(R.color.default_main_bg);
            Reflect.setBackground(listView, listBg.build());
        }

        listView.setCacheColorHint(Color.TRANSPARENT); // Useful to avoid flicker when scrolling
        // The fading edge length is read from an integer resource and used as a pixel value.
        listView.setFadingEdgeLength(activity.getResources().getInteger(R.integer.listFadingEdgeLength));
        listView.setFastScrollEnabled(true);

        // The divider height is set in raw pixels, 1 px on every density.
        listView.setDividerHeight(1);
    }

    /**
     * Create the default placeholder
     *
     * @param ctx the context
     * @return the drawable
     */
    public static Drawable createPlaceholder(Context ctx, PLACEHOLDER_TYPE type) {
        // Equivalent to createPlaceholderWithText with an empty prefix.
        return createPlaceholderWithText(ctx, type, "");
    }

    /**
     * Create the placeholder with text
     * @param ctx the context
     * @param type the type
     * @param text the resource prefix
     * @return the drawable
     */
    public static Drawable createPlaceholderWithText(Context ctx, PLACEHOLDER_TYPE type, String text) {
        Drawable darker;

        // Each case builds a Theme.DrawableBuilder with the caller's prefix and a type-specific
        // default drawable, and every path assigns darker before the return.
        switch (type) {
            case EVENT:
                final Theme.DrawableBuilder cue = Theme.DrawableBuilder.of(ctx);
                cue.setPrefix(text);
                cue.setDefaultRes(R.drawable.placeholder_generic_event);

                darker = cue.build();
                break;
            case INDEX:
                final Theme.DrawableBuilder landing = Theme.DrawableBuilder.of(ctx);
                landing.setPrefix(text);
                landing.setDefaultRes(R.drawable.placeholder_generic_index);

                darker = landing.build();
                break;
            case ATTENDEE:
                final Theme.DrawableBuilder speaker = Theme.DrawableBuilder.of(ctx);
                speaker.setPrefix(text);
                speaker.setDefaultRes(R.drawable.placeholder_generic_attendee);

                darker = speaker.build();
                break;
            case SPEAKER:
                final Theme.DrawableBuilder s = Theme.DrawableBuilder.of(ctx);
                s.setPrefix(text);
                // SPEAKER and EXHIBITOR also register a named key and otherwise fall back to
                // placeholder_generic_index, the same default as INDEX.
                s.addKey("placeholder_generic_speaker");
                s.setDefaultRes(R.drawable.placeholder_generic_index);

                darker = s.build();
                break;
            case EXHIBITOR:
                final Theme.DrawableBuilder e = Theme.DrawableBuilder.of(ctx);
                e.setPrefix(text);
                e.addKey("placeholder_generic_exhibitor");
                e.setDefaultRes(R.drawable.placeholder_generic_index);

                darker = e.build();
                break;
            case VENUE:
                final Theme.DrawableBuilder vb = Theme.DrawableBuilder.of(ctx);
                vb.setPrefix(text);
                vb.setDefaultRes(R.drawable.placeholder_generic_venue);

                darker = vb.build();
                break;
            case DETAILS_EVENT:
            case GENERIC:
            default:
                final Theme.DrawableBuilder v = Theme.DrawableBuilder.of(ctx);
                v.setPrefix(text);
                v.setDefaultRes(R.drawable.placeholder_generic);

                darker = v.build();
                break;
        }

        return darker;
    }

    /**
     * Add a text menu item
     * @param menu the menu
     * @param text text to add
     * @param listener the listener to call when the menu item is clicked
     */
    public static void addMenuTextItem(Menu menu, String text, View.OnClickListener listener) {
        // menu.add gives the item the text as its title; the TextView set below as its action view
        // is what appears in the bar.
        MenuItem menuItem = menu.add(text);

        AzimovTextView tv = new AzimovTextView(Controller.getAppContext(), 1);

        int padding = Util.dipToPixels(6);
        tv.setPadding(padding, padding, padding, padding);
        // setTextSize(float) is in sp, so this is 12 sp.
        tv.setTextSize(12.0f);
        tv.setTextColor(Theme.getColor(Controller.getAppContext(), R.color.actionbar_textColor));
        // Resource id 0 removes the view's background.
        tv.setBackgroundResource(0);
        tv.setText(text);

        // The listener sits on the action view, so taps reach it directly rather than the menu's
        // item-selection callback.
        tv.setOnClickListener(listener);
        MenuItemCompat.setActionView(menuItem, tv);
        // SHOW_AS_ACTION_ALWAYS keeps the item in the bar instead of the overflow menu.
        MenuItemCompat.setShowAsAction(menuItem, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
    }

    public static int toVisibility(boolean condition) {
        // False maps to GONE, not INVISIBLE, so the view also gives up its space.
        return condition ? View.VISIBLE : View.GONE;
    }

    /*
        SUBCLASSES
     */

    public static class MakeSectionHeaderItem {

        /**
         * The title passed to of() goes straight to the HeaderView. These two fields are what
         * build() hands to applyTheme, and they stay empty unless setTitle or setSubtitle is
         * called.
         */
        private String title = "";
        private String subtitle = "";
        private HeaderView header;

        private MakeSectionHeaderItem(Context context, String title) {
            header = new HeaderView(context);
            header.setTitle(title);
        }

        public static MakeSectionHeaderItem of(Context context, String title) {
            return new MakeSectionHeaderItem(context, title);
        }

        /**
         * Margin and padding are applied to the HeaderView right away, before build() runs
         * applyTheme.
         */
        public MakeSectionHeaderItem setTopMargin(int margin) {
            this.header.setTopMargin(margin);
            return this;
        }

        public MakeSectionHeaderItem setSidePadding(int margin) {
            this.header.setSidePadding(margin);
            return this;
        }

        public static MakeSectionHeaderItem ofResource(Context context, int stringResourceId) {
            return of(context, context.getString(stringResourceId));
        }

        public MakeSectionHeaderItem setTitle(String s) {
            this.title = s;
            return this;
        }

        public MakeSectionHeaderItem setSubtitle(String s) {
            this.subtitle = s;
            return this;
        }

        /**
         * Each call themes and returns the same HeaderView instance, so building twice does not
         * create a second header.
         */
        public HeaderView build() {
            this.header.applyTheme(this.title, this.subtitle);
            return this.header;
        }
    }


    /**
     * Zero values act as "not set": layoutRes 0 picks a default layout, a colour of 0 keeps the
     * layout's colour, and tag 0 is stored as is.
     */
    public static class MakeRowItem {

        private Context context;
        private String imageUrl;
        private String title;
        private String subtitle;
        private int tag;
        private View.OnClickListener clickListener;
        private Drawable icon;
        private int layoutRes;
        /**
         * Passed as showDivider to both row builders, so rows made here show R.id.divider.
         */
        private boolean showDivider = true;
        private int titleColor;
        private int subtitleColor;

        private MakeRowItem(Context ctx, String title) {
            this.context = ctx;
            this.title = title;
        }

        public static MakeRowItem of(Context context, String title) {
            return new MakeRowItem(context, title);
        }

        public MakeRowItem setTitleColor(int titleColor) {
            this.titleColor = titleColor;

            return this;
        }

        public MakeRowItem setSubtitleColor(int subtitleColor) {
            this.subtitleColor = subtitleColor;

            return this;
        }

        /**
         * With a null context the icon is left unchanged; an unknown resource id makes getDrawable
         * throw.
         */
        public MakeRowItem setIconResource(int resourceId) {
            if(this.context != null) {
                this.icon = ContextCompat.getDrawable(this.context, resourceId);
            }

            return this;
        }

        /**
         * The context must be non-null, because the title is read from it here.
         */
        public static MakeRowItem ofResource(Context context, int stringResourceId) {
            return of(context, context.getString(stringResourceId));
        }

        public MakeRowItem setImageUrl(String url) {
            this.imageUrl = url;
            return this;
        }

        public MakeRowItem setSubtitle(String s) {
            this.subtitle = s;
            return this;
        }

        public MakeRowItem setOnClickListener(View.OnClickListener listener) {
            this.clickListener = listener;
            return this;
        }

        public MakeRowItem setIcon(Drawable drawable) {
            this.icon = drawable;
            return this;
        }

        public MakeRowItem setLayout(int layout) {
            this.layoutRes = layout;
            return this;
        }

        public MakeRowItem setTag(int tag) {
            this.tag = tag;
            return this;
        }

        public View build() {
            // A non-empty subtitle selects the two-line row; a null or empty subtitle selects the
            // one-line row, where subtitleColor is ignored.
            if(!TextUtils.isEmpty(this.subtitle)) {
                // The chosen default is written back to layoutRes, so a later build() on the same
                // builder reuses it even if the subtitle has changed.
                if(this.layoutRes == 0) {
                    this.layoutRes = R.layout.row_2lines;
                }

                View view = ViewUtil.buildTwoLineRow(this.context, this.imageUrl, this.icon, this.title, this.subtitle, this.tag, this.clickListener, this.layoutRes, this.showDivider);

                // Colours are applied after the row is built, overriding the layout's text colour.
                if(titleColor != 0) {
                    TextView t = view.findViewById(R.id.title);
                    t.setTextColor(titleColor);
                }

                if(subtitleColor != 0) {
                    TextView t = view.findViewById(R.id.subtitle);
                    t.setTextColor(subtitleColor);
                }

                return view;
            } else {
                if(this.layoutRes == 0) {
                    this.layoutRes = R.layout.row_1line;
                }

                View view = ViewUtil.buildOneLineRow(this.context, this.imageUrl, this.icon, this.title, this.tag, this.clickListener, this.layoutRes, this.showDivider);
                if(titleColor != 0) {
                    TextView t = view.findViewById(R.id.title);
                    t.setTextColor(titleColor);
                }

                return view;
            }
        }
    }
}
