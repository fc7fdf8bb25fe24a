/*
 * Holds the URI of an `action` bot message. serialize writes the URI's string form, and
 * deserialize parses it back. A null input, or the no-argument constructor, gives Uri.EMPTY.
 */
package com.pritelor.library.feature.bot.data;

import android.net.Uri;

/**
 * Data holder for messages of type `action`.
 * 
 */
@Deprecated
public class ActionBotMessageData implements BotMessageData {

    private Uri uri;

    public ActionBotMessageData() {
        super();
        this.uri = Uri.EMPTY;
    }

    public Uri getUri() {
        return uri;
    }

    @Override
    public String serialize() {
        return uri.toString();
    }

    @Override
    public void deserialize(String value) {
        if (value != null) {
            this.uri = Uri.parse(value);
        } else {
            this.uri = Uri.EMPTY;
        }
    }

    public ActionBotMessageData(Uri uri) {
        this.uri = uri;
    }

}
