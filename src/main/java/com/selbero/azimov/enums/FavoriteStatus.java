package com.selbero.azimov.enums;

public enum FavoriteStatus {
    /**
     * The default value.
     */
    UNSET,
    /**
     * The favoriteStatus is favorite.
     *
     */
    FAVORITED,
    /**
     * The favoriteStatus is unfavorite.
     */
    UNFAVORITED,
    /**
     * This FavoriteStatus is never displayed
     */
    HIDDEN,
    /**
     * This DataObject cannot be favorited even when it is explicitly asked.
     */
    UNFAVORITABLE,
    /**
     * The Favorite is pending.
     */
    PENDING;

    /**
     * The rank is held on the shared enum constant, so setRank changes it for every user of that
     * constant.
     */
    private int mRank;

    /**
     * Searches by ordinal, so any value outside 0 to 5 falls back to UNSET instead of throwing.
     */
    public static FavoriteStatus fromOrdinal(int intValue) {
        for (int i = 0; i < values().length; i++) {
            if (values()[i].ordinal() == intValue) {
                return values()[i];
            }
        }
        return FavoriteStatus.UNSET;
    }

    public int getRank() {
        return this.mRank;
    }

    public void setRank(final int rank) {
        this.mRank = rank;
    }
}
