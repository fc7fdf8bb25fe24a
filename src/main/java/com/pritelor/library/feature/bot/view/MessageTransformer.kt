/*
 * Builds the ChatMessage rows for the bot chat, choosing each sender's avatar, placeholder and
 * message style by comparing the sender guid with the anonymous key, the current user's key and
 * the bot's icon key. The user key and avatar follow userObservable from the moment the object is
 * built, and observeBot sets the bot's key and avatar. Both are needed before messages are mapped
 * if those senders are to be recognised. The bot message data itself is passed on to
 * MessageDataTransformer. dispose ends the user subscription.
 */
package com.pritelor.library.feature.bot.view

import android.content.Context
import android.net.Uri
import com.annimon.stream.Optional
import com.pritelor.core.user.User
import com.pritelor.library.feature.bot.data.BotUtil
import com.pritelor.library.feature.bot.domain.Bot
import com.pritelor.library.feature.bot.domain.message.DomainBotMessage
import com.pritelor.library.feature.bot.view.chat.ChatMessage
import com.selbero.azimov.R
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy

class MessageTransformer constructor(
        context: Context,
        userObservable: Observable<Optional<User>>,
        private val messageDataTransformer: MessageDataTransformer
) {

    /**
     * These fields are written by updateUser and observeBot, possibly on other threads, and read
     * whenever a message is mapped. Volatile makes each new value visible to those readers.
     */
    @Volatile
    private var userGuid: String? = null
    @Volatile
    private var userAvatar: Uri? = null
    @Volatile
    private var botId: String? = null
    @Volatile
    private var botAvatar: Uri? = null

    private val anonymousGuid = BotUtil.buildAnonymousKey(context)

    /**
     * The subscription starts in the constructor and delivers user changes on the main thread. An
     * error from userObservable ends it, and the error is ignored.
     */
    private val subscription = userObservable
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                    onError = {},
                    onNext = ::updateUser
            )

    fun dispose() {
        subscription.dispose()
    }

    fun observeBot(
            bot: Single<Bot>,
            user: Maybe<Optional<User>>
    ): Completable {
        // The bot's fields are set as a side effect of map. The user Maybe is applied only after
        // the bot Single succeeds, and if that Maybe is empty the current user is left as it is.
        return bot.map {
            botId = it.iconKey
            botAvatar = it.iconUri
        }
                .toCompletable()
                .andThen(
                        user.map {
                            updateUser(it)
                        }
                                .ignoreElement()
                )
    }

    /**
     * Messages of type "simple" get an empty Flowable, so they carry no extra bot data. Every
     * other type passes itself on to be mapped.
     */
    fun toChatMessage(domainBotMessage: DomainBotMessage<*>): ChatMessage {
        return toChatMessageWithBotMessages(domainBotMessage,
                when (domainBotMessage.type) {
                    "simple" -> Flowable.empty<DomainBotMessage<*>>()

                    else -> Flowable.just(domainBotMessage)
                }
        )
    }

    fun toChatMessageWithBotMessages(message: DomainBotMessage<*>, botMessage: Flowable<DomainBotMessage<*>>): ChatMessage {
        val senderGuid = message.senderGuid
        var messageType = mapMessageType(message)
        var avatarPlaceholder = R.drawable.placeholder_generic_attendee
        var avatarUri: Uri? = null

        // The first matching branch wins. A sender matching the anonymous or user key gets the
        // user style and avatar. A sender matching the bot key gets the bot placeholder and
        // avatar. Any other sender keeps the generic placeholder, a null avatar and the plain
        // type.
        when (senderGuid) {
            anonymousGuid, userGuid -> {
                messageType = mapMessageStyle(message)
                avatarUri = userAvatar
            }
            botId -> {
                avatarPlaceholder = R.drawable.bot_navigation_avatar
                avatarUri = botAvatar
            }
        }

        return ChatMessage(
                message.guid,
                senderGuid,
                avatarUri,
                avatarPlaceholder,
                messageType,
                message.text,
                messageDataTransformer.mapStatus(message.messageStatus),
                messageDataTransformer.transform(botMessage)
        )
    }

    private fun mapMessageType(domainBotMessage: DomainBotMessage<*>) =
            when (domainBotMessage.type) {
                "compound" -> 16
                "action" -> 256
                "suggestion" -> 4096
                "tile" -> 65536
                else -> 1
            }

    // Same types as mapMessageType, with the flag 0x1000000 set for the user's own messages
    private fun mapMessageStyle(domainBotMessage: DomainBotMessage<*>) =
            when (domainBotMessage.type) {
                "compound" -> 16777232
                "action" -> 16777472
                "suggestion" -> 16781312
                "tile" -> 16842752
                else -> 16777217
            }

    /**
     * Synchronized keeps the avatar and guid pair from being interleaved by overlapping calls. An
     * empty Optional clears both fields, so messages from the former user are no longer treated as
     * the user's own.
     */
    @Synchronized
    private fun updateUser(value: Optional<User>) {
        val user = value.orElseGet { null }

        if (user != null) {
            userAvatar = user.profile.orElseGet { null }?.pictureUrl?.let { Uri.parse(it) }

            userGuid = BotUtil.buildAttendeeKey(user)
        } else {
            userAvatar = null
            userGuid = null
        }
    }

}
