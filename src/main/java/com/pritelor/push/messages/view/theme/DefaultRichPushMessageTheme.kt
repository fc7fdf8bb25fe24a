/*
 * Resolves the unread indicator color from a color resource through Theme.getColor, using the
 * stored context on every read rather than caching it.
 */
package com.pritelor.push.messages.view.theme

import android.content.Context
import com.selbero.azimov.R
import com.selbero.azimov.model.Theme

class DefaultRichPushMessageTheme(private val context: Context) : RichPushMessageTheme {
    override val unreadIndicatorColor: Int
        get() {
            return Theme.getColor(
                context,
                R.color.push_inbox_message_unread_indicator_color
            )
        }
}
