package com.pritelor.push.urbanairship.data.local

import com.pritelor.push.messages.data.local.LocalDataSource
import com.pritelor.push.messages.data.model.DefaultMessage
import com.pritelor.push.messages.data.model.Message
import com.urbanairship.UAirship
import com.urbanairship.richpush.RichPushInbox
import com.selbero.azimov.util.Log
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject

/**
 * UrbanAirshipLocalMessageSource
 *
 * Source of local Android device push messages
 */
open class UrbanAirshipLocalMessageSource(open val inboxObservable: BehaviorSubject<RichPushInbox> = BehaviorSubject.create()) : LocalDataSource {

    // Disposables
    protected open val disposables: CompositeDisposable = CompositeDisposable()

    // Our listener to refresh the inbox
    protected open val listener = RichPushInbox.Listener { onInboxUpdated() }

    /**
     * Runs on construction; the inbox subject stays empty until onInboxUpdated first emits.
     */
    init {

        // Callback for updating the inbox
        UAirship.shared {

            // Register our listener and fetch inbox
            it.inbox.addListener(listener)

            // Update our inbox
            onInboxUpdated()
        }
    }

    /**
     * BehaviorSubject replays the latest inbox to new subscribers, and LATEST drops intermediate
     * inboxes when downstream falls behind.
     */
    override val messages: Flowable<List<Message>>
        get() = inboxObservable
            .toFlowable(BackpressureStrategy.LATEST)
            // Map RichPushInbox to our model
            .map {
                // Messages keep the order of the inbox's messages list.
                it.messages.map { richPushMessage ->
                    DefaultMessage(
                        richPushMessage.messageId,
                        richPushMessage.title,
                        richPushMessage.extras.getString("com.urbanairship.listing.field1"),
                        richPushMessage.sentDate,
                        richPushMessage.isRead,
                        richPushMessage.isDeleted,
                        richPushMessage.expirationDate
                    )
                }
            }

    /**
     * Emits a new count for each inbox pushed into the subject, keeping only the latest under
     * backpressure.
     */
    override val unreadCount: Flowable<Int>
        get() = inboxObservable
            .toFlowable(BackpressureStrategy.LATEST)
            // Map RichPushInbox to its unread count
            .map {
                it.unreadCount
            }

    /**
     * Refreshes the inbox
     *
     * The UA inbox observable must await UA to be ready before registering the [listener] and fetching the inbox
     */
    protected open fun onInboxUpdated() {
        disposables.clear()
        disposables.add(
            // Get the inbox
            Single
                .create<RichPushInbox> {
                    // Inside Single.create, a thrown exception is routed to the error handler
                    // below instead of reaching the caller.
                    it.onSuccess(UAirship.shared().inbox)
                }
                // Run on a background thread
                .subscribeOn(Schedulers.io())
                // Update the subject
                .subscribe({
                    // The same inbox object may be pushed again on each refresh, and both flows
                    // above map it again each time.
                    inboxObservable.onNext(it)
                }, {
                    // Failures are only logged: the subject never errors and keeps its last inbox,
                    // so existing subscribers stay subscribed.
                    Log.warn("UrbanAirshipLocalMessageSource", "Error observed when loading inbox: ${it.message}")
                })
        )
    }

    companion object
}
