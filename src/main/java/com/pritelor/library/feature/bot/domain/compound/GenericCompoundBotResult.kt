/*
 * Result item whose type is passed in by the caller, unlike the session result.
 */
package com.pritelor.library.feature.bot.domain.compound

import android.net.Uri

data class GenericCompoundBotResult(
    override val id: Long,
    override val type: String,
    override val title: String,
    override val subtitle: String?,
    override val pictureUri: Uri?,
    override val link: Uri
) : CompoundBotResult
