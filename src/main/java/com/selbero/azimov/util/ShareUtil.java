/*
 * Builds share rows for a list and expands placeholder tags in share texts. createShareRow
 * inflates a two-line row, fills its title, subtitle and icon from the style and the object's
 * type, and attaches a click handler. On click the handler shares through Facebook, LinkedIn,
 * email or SMS according to the style, records a game action for that channel, and then sends one
 * analytics event. expandPlaceholders is independent of the row code and reads its values from
 * Settings.
 */
package com.selbero.azimov.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.pritelor.analytics.events.GenericAnalyticEvent;
import com.pritelor.config.SEMANTICS;
import com.pritelor.core.model.Product;
import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.exceptions.FacebookLoginRequiredException;
import com.selbero.azimov.game.GameActionType;
import com.selbero.azimov.game.GameApi;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.DetailsDisplay.EStyle;
import com.selbero.azimov.model.DetailsDisplay.IStyle;
import com.selbero.azimov.model.Reflect;
import com.selbero.azimov.model.SocialStringBuilder;
import com.selbero.azimov.services.FacebookApi;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Utility class for share dialog.
 */
@Deprecated
public class ShareUtil {

    /**
     * Use Settings to expand placeholders in sting from email subject or text
     */
    public static String expandPlaceholders(String socialString) {
        // A null input yields this empty string rather than null.
        String result = "";
        if (socialString != null) {
            // Matches tags of the form {:word:}, where word is letters, digits or underscores; the
            // matcher keeps scanning the original text while replacements go into a new string.
            Matcher m = Pattern.compile("\\{:([\\w]+):\\}").matcher(socialString);
            while (m.find()) {
                String tag = m.group();
                tag = tag.replace("{:", "");
                tag = tag.replace(":}", "");
                // The tag name without its braces and colons is the Settings key; for example "Hi
                // {:user:}" with user set to "guest" becomes "Hi guest".
                String value = Settings.getString(tag);
                // A tag whose value is empty or missing is left in the text unchanged; every
                // occurrence of a tag with a value is replaced at once.
                if (!TextUtils.isEmpty(value)) {
                    socialString = socialString.replace(m.group(), value);
                }
            }            
            result = socialString;
        }
        return result;
    }

    /**
     * Create and return two-line row that should use supplied object as basis
     * for sharing data.
     */
    public static View createShareRow(final FragmentActivity activity, 
            final String sectionTitle, final IStyle style, 
            final DataObject obj, int  listPadding, 
            final String category, Drawable icon) {
        final View row = View.inflate(activity, R.layout.row_2lines, null);

        // The supplied drawable becomes the background of the content area, not the thumbnail,
        // which always shows the channel icon below.
        boolean hasIcon = icon!=null;
        View contentLayout = row.findViewById(R.id.content_layout);
        if (hasIcon) {
            Reflect.setBackground(contentLayout, icon);
        }

        ((LinearLayout.LayoutParams)contentLayout.getLayoutParams()).setMargins(listPadding,0,listPadding,0);
        ((LinearLayout.LayoutParams)row.findViewById(R.id.divider).getLayoutParams()).setMargins(listPadding,0,listPadding,0);

        LinearLayout mHeaderLayout = (LinearLayout)row.findViewById(R.id.header_layout);
        // The section header is added only when a title is given, so rows without one start
        // straight with the content.
        if (!TextUtils.isEmpty(sectionTitle)) {
            ViewUtil.MakeSectionHeaderItem mk=ViewUtil.MakeSectionHeaderItem.of(activity, sectionTitle);
            mk.setTitle("details_");
            mk.setSidePadding(listPadding);
            mHeaderLayout.addView(mk.build());
        }

        TextView title = (TextView) row.findViewById(R.id.title);

        // A title specific to the object's type is preferred; the generic title for the style is
        // the fallback.
        String titleStr = SEMANTICS.semanticForKey(obj.getType(), style.toString());
        if(TextUtils.isEmpty(titleStr)) {
            titleStr = SEMANTICS.eventDetailTitle(style.toString());
        }
        title.setText(titleStr);
        TextView subtitle = (TextView) row.findViewById(R.id.subtitle);
        
        String subtitleStr = SEMANTICS.semanticSubtitleForKey(obj.getType(), style.toString());
        if(TextUtils.isEmpty(subtitleStr)) {
            subtitleStr = SEMANTICS.eventDetailSubtitle(style.toString());
        }
        
        // With no subtitle from either lookup the view is set to GONE so the row collapses to a
        // single line.
        if(TextUtils.isEmpty(subtitleStr)) {
            subtitle.setVisibility(View.GONE);
        } else {
            subtitle.setVisibility(View.VISIBLE);
            subtitle.setText(subtitleStr);     
        }
        
        // Styles other than the four share channels keep 0, so the thumbnail is shown with no
        // image resource.
        int iconResource = 0;
        if (style.equals(EStyle.SHARE_FACEBOOK)) {
            iconResource = R.drawable.facebook_post;
        } else if (style.equals(EStyle.SHARE_LINKEDIN)) {
            iconResource = R.drawable.linkedin_icon;
        } else if (style.equals(EStyle.SHARE_EMAIL)) {
            iconResource = R.drawable.email_icon;
        } else if (style.equals(EStyle.SHARE_SMS)) {
            iconResource = R.drawable.sms;
        }

        ImageView thumbnail = (ImageView) row.findViewById(R.id.thumbnail);
        thumbnail.setImageResource(iconResource);
        thumbnail.setVisibility(View.VISIBLE);
        // The email and social string builders use the application context, while SMS sending,
        // Facebook login and the LinkedIn helper get the activity itself.
        final Context c = activity.getApplicationContext();
        row.setClickable(true);
        row.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (style.equals(EStyle.SHARE_FACEBOOK)) {
                    // When sharing needs a login, the share is tried again inside the login
                    // callback, and only for a non-null true result; a second login error is just
                    // logged.
                    try {
                        FacebookApi.getInstance().shareObject(obj);
                    } catch (FacebookLoginRequiredException e) {
                        // retry the share once the login succeeded
                        FacebookApi.getInstance().login(activity, result -> {
                            if (result != null && result.booleanValue()) {
                                try {
                                    FacebookApi.getInstance().shareObject(obj);
                                } catch (FacebookLoginRequiredException loginError) {
                                    Log.error("ShareUtil", "Facebook error", loginError);
                                }
                            }
                        });

                    }
                    // The game action is recorded on every Facebook click, including when the
                    // first attempt threw and only a login was started.
                    GameApi.getInstance().trackAction(GameActionType.SHARE_FACEBOOK, obj);
                } else if (style.equals(EStyle.SHARE_LINKEDIN)) {
                    try {
                        // The LinkedIn helper is loaded by name, created through its no-argument
                        // constructor and its share(Activity, DataObject) method is called
                        // reflectively.
                        final String className = "com.pritelor.integration.linkedin.ShareDataObjectHelper";
                        Class<?> clazz = Class.forName(className);
                        Object object = clazz.newInstance();
                        Method method = clazz.getMethod("share", Activity.class, DataObject.class);
                        method.invoke(object, activity, obj);
                        
                    } catch (IllegalAccessException
                            | InstantiationException
                            | ClassCastException
                            | NoSuchMethodException
                            | InvocationTargetException
                            | ClassNotFoundException e) {
                        // Any reflection failure is logged with its message only, and the LinkedIn
                        // action below is still tracked.
                        Log.error("ShareUtil", e.getMessage());
                    }
                    GameApi.getInstance().trackAction(GameActionType.SHARE_LINKEDIN, obj);
                } else if (style.equals(EStyle.SHARE_EMAIL)) {                
                    Util.sendEmail(c, null, new SocialStringBuilder(c, obj).getEmailSubject(),
                            new SocialStringBuilder(c, obj).getEmailBody(), null, c.getString(R.string.share)
                                    + "...");

                    GameApi.getInstance().trackAction(GameActionType.SHARE_EMAIL, obj);

                } else if (style.equals(EStyle.SHARE_SMS)) {
                    Util.sendSms(activity, null, new SocialStringBuilder(c, obj).getSmsBody());
                    GameApi.getInstance().trackAction(GameActionType.SHARE_SMS, obj);
                }
                final String share;
                // The analytics label drops the first six characters and capitalises the rest; a
                // style string such as SHARE_EMAIL gives "Email", and a string of six characters
                // or fewer gives an empty label.
                if(style.toString().length()>6) {
                    share = Character.toUpperCase(style.toString().charAt(6))
                            + style.toString().substring(7).toLowerCase();
                } else {
                    share = "";
                }
                // This event is sent on every click, including styles that matched none of the
                // share branches, under the category given to createShareRow.
                Product.getInstance().getAnalyticsManager()
                        .trackEvent(new GenericAnalyticEvent(category, "Share", share));
            }

        });
        return row;
    }

}
