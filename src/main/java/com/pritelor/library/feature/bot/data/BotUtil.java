/*
 * Builds the string keys that mark message senders and recipients, such as bot:::id, attendee,
 * anonymous and system keys, and parses bot keys back to ids. It also offers a salted SHA-256
 * helper.
 */
package com.pritelor.library.feature.bot.data;

import android.content.Context;

import com.pritelor.core.user.User;
import com.selbero.azimov.util.MathUtil;
import com.selbero.azimov.util.Util;

import java.util.Date;
import java.util.UUID;

/**
 * A library of helper functions that are useful for working with {@link BotMessage}s.
 * 
 */
public class BotUtil {

    /**
     * The random UUID suffix is fixed when the class loads, so the system key stays the same
     * within one load and differs from one load to the next.
     */
    private static final String systemId = "system:::" + UUID.randomUUID().toString();

    public static String buildBotKey(final long id) {
        return "bot:::" + id;
    }

    /**
     * This is the inverse of buildBotKey. "bot:::42" gives 42, while a missing prefix or a rest
     * that is not a number, such as "bot:::" or "bot:::x", gives null. botKey must not be null.
     */
    public static Long parseBotId(final String botKey) {
        if (botKey.startsWith("bot:::")) {
            try {
                return Long.valueOf(botKey.substring(6, botKey.length() - 0));
            } catch (IndexOutOfBoundsException e) {
                // NO-OP
            } catch (NumberFormatException e) {
                // NO-OP
            }
        }
        return null;
    }

    public static String getSystemKey() {
        return systemId;
    }

    public static String buildAttendeeKey(final User user) {
        return (user != null) ? "attendees.attendee:::" + user.getUserId() : null;
    }

    public static String buildAnonymousKey(final Context context) {
        return "anonymous:::" + Util.getUniqueId(context);
    }

    /**
     * Hashes salt, epoch millis and contents joined in that order, so salt "s", 1000 ms and "hi"
     * hash the text "s1000hi". timestamp must not be null.
     */
    public static String computeHash(final String contents, final String salt, final Date timestamp) {
        return MathUtil.sha256Hex(salt + timestamp.getTime() + contents);
    }

}
