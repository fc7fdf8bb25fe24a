/*
 * Session entry with optional start, end and location and an isTba flag; its type is always
 * session.
 */
package com.pritelor.library.feature.bot.domain.compound

import android.net.Uri
import java.util.Date

data class SessionCompoundBotResult(
    override val id: Long,
    override val title: String,
    val startDate: Date?,
    val endDate: Date?,
    val location: String?,
    override val pictureUri: Uri?,
    override val link: Uri,
    val isTba: Boolean
) : CompoundBotResult {
    override val type: String = "session"
    /**
     * Typed Nothing?, so a session never has a subtitle.
     */
    override val subtitle: Nothing? = null
}
