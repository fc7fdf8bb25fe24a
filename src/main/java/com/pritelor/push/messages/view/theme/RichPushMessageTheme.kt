package com.pritelor.push.messages.view.theme

/**
 * Theme configuration for rich push message view
 */
interface RichPushMessageTheme {

    /**
     * The color used to indicate an unread message
     */
    val unreadIndicatorColor: Int;
}
