/*
 * Immutable holder for one favorite change sent to the proxy; createRequestJson reads its five
 * fields through the getters and builds one JSON entry per item.
 */
package com.pritelor.proxy.favs;

import com.selbero.azimov.services.FavoriteSyncApi;

public class ProxyFavsRequestItem {

    private final String objectId;
    private final FavoriteSyncApi.FavoriteObjectType type;
    private final String subtype;
    private final String timestamp;
    /**
     * createRequestJson sends this as a string.
     */
    private final int value;

    public ProxyFavsRequestItem(String objectId,
                                FavoriteSyncApi.FavoriteObjectType type,
                                String subtype,
                                String timestamp,
                                int value) {
        this.objectId = objectId;
        this.type = type;
        this.subtype = subtype;
        this.timestamp = timestamp;
        this.value = value;
    }

    public String getObjectId() {
        return objectId;
    }

    public String getSubtype() {
        return subtype;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public FavoriteSyncApi.FavoriteObjectType getType() {
        return type;
    }

    public int getValue() {
        return value;
    }

    @Override
    public boolean equals(Object obj) {


        // A null or non-matching object falls back to Object.equals, which is false for both.
        // Otherwise all five fields must match, and a null objectId, type, subtype or timestamp on
        // this item throws NullPointerException.
        if (obj == null || !(obj instanceof ProxyFavsRequestItem)) {
            return super.equals(obj);
        }

        ProxyFavsRequestItem other = (ProxyFavsRequestItem) obj;
        return objectId.equals(other.getObjectId()) &&
                type.equals(other.getType()) &&
                subtype.equals(other.getSubtype()) &&
                timestamp.equals(other.getTimestamp()) &&
                value == other.getValue();
    }
}
