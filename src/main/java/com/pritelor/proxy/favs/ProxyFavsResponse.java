/*
 * Result of parseResponse: the response-level error code plus the parsed items grouped by favorite
 * type, each FavItem holding one entry's id, date, value and per-item error code.
 */
package com.pritelor.proxy.favs;

import com.selbero.azimov.services.FavoriteSyncApi;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class ProxyFavsResponse {

    /**
     * Only types that had at least one parsed item appear as keys, so a lookup for any other type
     * returns null.
     */
    private final Map<FavoriteSyncApi.FavoriteObjectType, List<FavItem>> itemsByType;
    /**
     * Zero when the response carried no error_code.
     */
    private final int errorCode;

    public ProxyFavsResponse(String requestId,
                             Map<FavoriteSyncApi.FavoriteObjectType, List<FavItem>> itemsByType,
                             String msg,
                             int errorCode) {
        this.itemsByType = itemsByType;
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public Map<FavoriteSyncApi.FavoriteObjectType, List<FavItem>> getItemsByType() {
        return itemsByType;
    }

    public static class FavItem {

        private final String objectId;
        private final Date date;
        private final int value;
        private final int errorCode;

        public FavItem(String objectId, FavoriteSyncApi.FavoriteObjectType type, Date date, int value, int errorCode) {
            this.objectId = objectId;
            // A null date becomes the construction time, so getDate never returns null.
            this.date = date == null ? new Date() : date;
            this.value = value;
            this.errorCode = errorCode;
        }

        public int getValue() {
            return value;
        }

        public Date getDate() {
            return date;
        }

        public int getErrorCode() {
            return errorCode;
        }

        public String getObjectId() {
            return objectId;
        }
    }
}
