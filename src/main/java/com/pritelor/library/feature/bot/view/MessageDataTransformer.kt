/*
 * Turns the domain bot messages carried by a Flowable into the chat message data types that the
 * bot chat view shows. The choice of type depends on the message's class first and then on its
 * type string. Compound results become list items with a dash in place of any missing field.
 * Session results also get a formatted day, a time range and a location. Each thread has its own
 * date formatters, and the mapped stream is cached so that later subscribers reuse the items
 * already mapped.
 */
package com.pritelor.library.feature.bot.view

import android.net.Uri
import android.text.TextUtils
import android.widget.ImageView
import com.pritelor.library.feature.bot.Config
import com.pritelor.library.feature.bot.domain.additionalcontent.TileAdditionalContent
import com.pritelor.library.feature.bot.domain.additionalcontent.TileImageContent
import com.pritelor.library.feature.bot.domain.compound.CompoundBotMessage
import com.pritelor.library.feature.bot.domain.compound.CompoundBotResult
import com.pritelor.library.feature.bot.domain.compound.SessionCompoundBotResult
import com.pritelor.library.feature.bot.domain.message.ActionBotMessage
import com.pritelor.library.feature.bot.domain.message.DomainBotMessage
import com.pritelor.library.feature.bot.view.chat.ActionMessageData
import com.pritelor.library.feature.bot.view.chat.ChatMessageData
import com.pritelor.library.feature.bot.view.chat.CompoundChatMessageData
import com.pritelor.library.feature.bot.view.chat.CompoundItem
import com.pritelor.library.feature.bot.view.chat.SessionCompoundItem
import com.pritelor.library.feature.bot.view.chat.TileChatMessageData
import com.selbero.azimov.R
import com.selbero.azimov.util.DateUtil
import io.reactivex.Flowable
import java.text.SimpleDateFormat
import java.util.Locale

class MessageDataTransformer(private val mConfig: Config) {

    /**
     * SimpleDateFormat is not thread-safe, so each thread that maps messages gets its own
     * formatter, set to the configured time zone rather than the device zone.
     */
    private val sdfDay = object : ThreadLocal<SimpleDateFormat>() {
        override fun initialValue(): SimpleDateFormat {
            return SimpleDateFormat("MMMM d, yyyy", Locale.getDefault()).apply {
                timeZone = DateUtil.getConfiguredTimeZone()
            }
        }
    }

    private val sdfTime = object : ThreadLocal<SimpleDateFormat>() {
        override fun initialValue(): SimpleDateFormat {
            return DateUtil.createEventTimeFormat(DateUtil.getConfiguredTimeZone())
        }
    }

    fun transform(domainBotMessage: Flowable<DomainBotMessage<*>>): Flowable<ChatMessageData> {
        return domainBotMessage.map {
            // The status is worked out once, before the type branch, so every message variant gets
            // the same numeric state for the same status string.
            val status = mapStatus(it.messageStatus)
            when (it) {
                is CompoundBotMessage -> CompoundChatMessageData(
                    it.text,
                    status,

                    it.resultList.map { result ->
                        if (result is SessionCompoundBotResult) {
                            // Session results are checked first because they need the extra day,
                            // time and location fields that the plain compound item lacks.
                            result.toSessionCompoundItem()
                        } else {
                            result.toCompoundItem()
                        }
                    }
                )

                is ActionBotMessage -> ActionMessageData(
                    it.text,
                    status,
                    it.data
                )

                else -> when (it.type) {
                    "tile" -> it.toTileChatMessageData(status)

                    else -> ChatMessageData(
                        text = it.text,
                        state = status
                    )
                }
            }
        }.cache()
    }

    /**
     * TextUtils.isEmpty is true for both null and "", so either one shows as " – ".
     */
    private fun CompoundBotResult.toCompoundItem(): CompoundItem {
        val subtitle = this.subtitle
        return CompoundItem(
            this.title,
            if (TextUtils.isEmpty(subtitle)) " – " else subtitle,
            this.pictureUri,
            R.drawable.details_placeholder_generic,
            this.link
        )
    }

    private fun SessionCompoundBotResult.toSessionCompoundItem(): CompoundItem {
        // The day comes only from startDate. With no start date, or if the formatter yields null,
        // the day falls back to " – ".
        val datetime = when {
            startDate != null -> {
                sdfDay.get()?.format(startDate)
            }
            else -> {
                null
            }
        } ?: " – "

        // TBA wins over any dates, so a TBA session shows the configured message even when
        // startDate is set. Otherwise a start and end give "<start> – <end>", a start alone gives
        // just "<start>", and no start gives " – ".
        val time = when {
            this.isTba -> mConfig.sessionTbaDatetimeMessage

            this.startDate != null -> {
                buildString {
                    sdfTime.get()?.format(startDate)
                            ?.let { append(it) }
                    if (endDate != null) {
                        sdfTime.get()?.format(endDate)
                                ?.let { endDateFormatted ->
                                    append(" – ")
                                    append(endDateFormatted)
                                }

                    }
                    // The zone name is added only when it is not always hidden and the device zone
                    // differs from the festival zone, so readers know which zone the times are in.
                    if (!mConfig.isTimezoneAlwaysHidden && DateUtil.getDefaultTimeZone() != DateUtil.getConfiguredTimeZone()) {
                        append(" ")
                        append(DateUtil.getConfiguredZoneName())
                    }
                }
            }
            else -> " – "
        }

        // A null location and an empty location both show as " – ".
        val location = this.location?.takeIf { it.isNotEmpty() } ?: " – "

        return SessionCompoundItem(
            title,
            subtitle,
            pictureUri,
            R.drawable.details_placeholder_generic_event,
            link,
            datetime,
            time,
            location
        )
    }

    /**
     * Only the first TileAdditionalContent is used. If additionalContent is null or holds no tile,
     * the message falls back to a plain ChatMessageData with the same text and state.
     */
    private fun DomainBotMessage<*>.toTileChatMessageData(status: Int) = additionalContent
            ?.filterIsInstance<TileAdditionalContent>()
            ?.firstOrNull()
            ?.let {
                TileChatMessageData(
                    text = text,
                    state = status,
                    imageUri = it.image?.url?.let { Uri.parse(it) },
                    imageScaleType = it.image?.scaleType?.let {
                        // CENTER shows the whole image inside the view, and CROPPED fills the view
                        // and cuts off the overflow. If there is no image or no scale type, the
                        // scale type stays null.
                        when (it) {
                            TileImageContent.ScaleType.CENTER -> ImageView.ScaleType.FIT_CENTER
                            TileImageContent.ScaleType.CROPPED -> ImageView.ScaleType.CENTER_CROP
                        }
                    },
                    imageAccessibilityText = it.image?.accessibilityText,
                    title = it.title,
                    description = it.description,
                    buttonText = it.button.title,
                    buttonAction = Uri.parse(it.button.uri)
                )
            }
            ?: ChatMessageData(
                text = this@toTileChatMessageData.text,
                state = status
            )

    // 0 = pending, 2 = success, 1 = failed or anything else
    fun mapStatus(message: String) = when (message) {
        "pending" -> 0
        "success" -> 2
        else -> 1
    }
}
