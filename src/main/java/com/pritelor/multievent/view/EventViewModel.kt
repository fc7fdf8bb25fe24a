package com.pritelor.multievent.view

import android.net.Uri

import org.threeten.bp.ZoneId
import org.threeten.bp.ZonedDateTime

/**
 * Modal to provide information about the events.
 */
data class EventViewModel(
        val id: String,
        val title: String?,
        val subtitle: String?,
        val startDate: ZonedDateTime,
        val endDate: ZonedDateTime,
        val timeZone: ZoneId,
        val thumbImage: Uri?,
        val backgroundImage: Uri?,
        val isActive: Boolean,
        val isLoginRequired: Boolean
) : MEGViewModel
