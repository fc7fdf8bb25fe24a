package com.pritelor.library.feature.bot.domain;

import android.net.Uri;

/**
 * A bot which can send/receive messages
 */

public interface Bot {

    /**
     * The icon key holds the data bot's GUID, and the query use case sends it as the recipient
     * GUID.
     */
    String getIconKey();

    Uri getIconUri();

    long getId();

    String getName();

}
