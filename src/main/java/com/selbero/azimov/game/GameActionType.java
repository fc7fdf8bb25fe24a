package com.selbero.azimov.game;

/**
 * The GameActionType marks which type of action a game action is.
 */
public enum GameActionType {
    /**
     * A click on a NAV item of any kind.
     */
    NAV_ITEM,
    /**
     * A click on a top/footer banner.
     */
    BANNER_CLICK,
    /**
     * A click on interstitial
     */
    INTERSTITIAL_CLICK,
    /**
     * Constant names are matched against the upper-cased JSON key in GameAction, so renaming one
     * changes which keys parse; unmatched keys become CODE.
     */
    APP_OPEN,
    SHARE_TWITTER,
    SHARE_FACEBOOK,
    SHARE_LINKEDIN,
    SHARE_SMS,
    SHARE_EMAIL,
    ENABLE_BLUETOOTH,

    DETAIL_AUDIO,
    DETAIL_VIDEO,
    DETAIL_DOCUMENT,
    DETAIL_WEBSITE,
    DETAIL_TICKET,
    DETAIL_EMAIL,
    DETAIL_PHONE,
    DETAIL_DIRECTIONS,

    ABOUT_RATE,
    ABOUT_SEND_FEEDBACK,

    PICTURE_POST,
    PHOTO_FRAME,
    /**
     * A code entered via the app (by QR-scanner or text)
     */
    CODE,

    /**
     * A link clicked somewhere in the app
     */
    ACTION_LINK,

    ADD_FEEDBACK
}
