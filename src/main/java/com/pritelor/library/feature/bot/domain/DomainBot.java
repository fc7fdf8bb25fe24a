/*
 * Immutable Bot value: the constructor stores the icon key, id, name and icon URI, and each getter
 * returns its field unchanged. DefaultBotUseCase builds these from store data.
 */
package com.pritelor.library.feature.bot.domain;

import android.net.Uri;

class DomainBot implements Bot {

    private final String iconKey;
    private final long id;
    private final String name;
    private final Uri iconUri;

    DomainBot(String iconKey, long id, String name, Uri iconUri){
        this.iconKey = iconKey;
        this.id = id;
        this.name = name;
        this.iconUri = iconUri;
    }

    @Override
    public String getIconKey() {
        return iconKey;
    }

    @Override
    public Uri getIconUri() {
        return iconUri;
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }
}
