/*
 * Helpers for social messages: per-user preference keys, hashtag extraction, clickable hashtag
 * spans and image loading. isLastSeenMessage reads the same key that lastMessageIdKey builds from
 * userKeySuffix. Clicking a linked tag dispatches a "/psn" Nav, filtered and titled by that tag,
 * through ReplaceInfoUtil.handleNav.
 */
package com.selbero.azimov.util;

import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;

import com.selbero.azimov.R;
import com.selbero.azimov.model.Prefs;
import com.selbero.azimov.model.SocialMessage;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.pojo.Picture;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PSNUtil {

    public static final String PREF_LAST_SOCIAL_MESSAGE_ID = "last_social_message_id";

    public static String userKeySuffix(String userKey) {
        // For example, "abc" gives "_abc", while null or "" gives "", so the key without a user is
        // just the base name.
        return !TextUtils.isEmpty(userKey) ? "_" + userKey : "";
    }


    public static String lastMessageIdKey(String userKey) {
        return PREF_LAST_SOCIAL_MESSAGE_ID + userKeySuffix(userKey);
    }

    public static List<String> extractHashtags(String messageText) {
        List<String> hashtags = new ArrayList<>();
        // \w+ stops at any non-word character: "Hi #java_8 and #go!" yields "java_8" and "go".
        // Repeated tags are kept.
        Pattern p = Pattern.compile("#(\\w+)");
        Matcher m = p.matcher(messageText);

        while (m.find()) {
            String group = m.group(1);
            hashtags.add(group);
        }

        return hashtags;
    }

    public static boolean isHashtagSeparator(char c) {
        // True for anything other than a letter, digit or underscore, such as '!' or a space.
        return !(Character.isLetterOrDigit(c)
                || c == '_');
    }

    public static SpannableString linkHashtags(SocialMessage social) {

        String messageText = social.getText();

        if ((messageText == null)) {
            messageText = "";
        }

        messageText = messageText + " ";

        final SpannableString spannableMessage = new SpannableString(messageText);

        // Tags are searched in the lowercased text, so a tag matches only when it is given in
        // lowercase.
        final String messageTextLowerCase = messageText.toLowerCase();
        final List<String> tags = social.getTags();

        int s = -1;
        ClickableSpan clickableSpan;

        for (int di = 0; di < tags.size(); di++) {
            String tag = tags.get(di);

            s = messageTextLowerCase.indexOf("#" + tag);

            // link every occurrence of the tag
            while (s >= 0) {

                // The span covers the '#' plus the tag: for "Hi #java" and the tag "java", s is 3
                // and e is 8.
                int e = s + tag.length() + 1;

                final String tagClickable = messageTextLowerCase.substring(s + 1, e);

                clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        Nav nav = new Nav("/psn");
                        nav.setSomeFilters(tagClickable);
                        nav.setTitle("#" + tagClickable);
                        ReplaceInfoUtil.handleNav(nav);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        // Keeps the default link drawing but turns the underline off.
                        ds.setUnderlineText(false);
                    }
                };

                spannableMessage.setSpan(clickableSpan, s, e, 0);

                // Searching on from e links each later occurrence, and the loop ends when indexOf
                // returns -1.
                s = messageTextLowerCase.indexOf("#" + tag, e);
            }

        }


        return spannableMessage;
    }

    public static boolean isLastSeenMessage(String userKey, String socialId) {
        String key = lastMessageIdKey(userKey);
        String storedMessage = Prefs.getDefault().getString(key, "");
        // True only when the id stored under this user's key equals socialId.
        return TextUtils.equals(socialId, storedMessage);
    }


    public static void populateImage(final SocialMessage message, ImageView imageView) {

        Picture picture = message.getPicture();
        String url = message.getImagePath();

        // A Picture takes precedence over the plain image path. Only the Picture route gets a
        // placeholder and hide-on-finish.
        if ((picture != null)) {

            ImageUtil.PopulateImageView populate = ImageUtil.PopulateImageView.create(imageView, picture.getUrl());
            populate.setPlaceholder(R.drawable.psn_placeholder_photo);
            populate.setHideOnFinish(true);

            populate.load();

        } else if (!TextUtils.isEmpty(url)) {

            ImageUtil.PopulateImageView populate = ImageUtil.PopulateImageView.create(imageView, url);
            populate.load();
        } else {
            // With neither source, any earlier image is cleared from the view.
            imageView.setImageDrawable(null);
        }
    }

}
