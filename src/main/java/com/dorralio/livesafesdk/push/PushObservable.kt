/*
 * Singleton registry that hands push payloads (JSONObject) to observers kept in
 * ConcurrentWeakReferenceList instances, delivering on the main thread. Broadcast, check-in and
 * publish payloads go to every BroadcastObserver. Chat payloads go only to the ChatPushObserver
 * instances whose canHandleChat accepts the payload's "eventid". Each notify method posts the
 * delivery to the main looper, then returns at once with whether any observer was present, so
 * callers learn whether someone took the message.
 */
package com.dorralio.livesafesdk.push

import android.os.Handler
import android.os.Looper
import com.dorralio.livesafesdk.utils.ConcurrentWeakReferenceList
import org.json.JSONObject

/**
 * Holds the observers that push messages are handed to on the main thread.
 */
class PushObservable {

    // list of chat observers
    val chatObservers = ConcurrentWeakReferenceList<ChatPushObserver>()
    // list of broadcast observers
    private var broadcastObservers = ConcurrentWeakReferenceList<BroadcastObserver>()

    interface BroadcastObserver{
        fun onBroadcastReceived(jsonObject : JSONObject)
        fun onCheckInReceived(jsonObject : JSONObject)
        fun onPublishReceived(jsonObject : JSONObject)
    }

    interface ChatPushObserver{
        // for chat messages specifically, must be easy to filter which chats result in observers
        fun canHandleChat(eventId : Int) : Boolean
        fun onChatReceived(jsonObject : JSONObject)
    }

    companion object {

        @Volatile
        private var INSTANCE: PushObservable? = null

        /**
         * Double-checked locking: the volatile read skips the lock once an instance exists, and
         * the second check inside synchronized stops two threads from each creating one.
         */
        fun getInstance(): PushObservable =
                INSTANCE ?: synchronized(this) {
                    INSTANCE ?: PushObservable().also { INSTANCE =  it }
                }
    }

    fun addBroadcastObserver(receiver: BroadcastObserver) {
        broadcastObservers.add(receiver)
    }

    fun removeBroadcastObserver(receiver: BroadcastObserver) {
        broadcastObservers.remove(receiver)
    }

    fun addChatObserver(receiver : ChatPushObserver) {
        chatObservers.add(receiver)

    }

    fun removeChatObserver(receiver : ChatPushObserver) {
        chatObservers.remove(receiver)
    }

    // call all broadcast observers
    fun notifyBroadcastObservers(jsonObject : JSONObject) : Boolean {

        Handler(Looper.getMainLooper()).post {
            for (receiver in broadcastObservers) {
                receiver.onBroadcastReceived(jsonObject)
            }
        }

        // The observers are counted when the call is made, not when the posted loop runs, so the
        // result can differ from the observers actually called.
        return broadcastObservers.count() != 0
    }

    // call all chat observers that can handle this
    fun notifyChatObservers(jsonObject : JSONObject) : Boolean {

        var count = 0
        val handler = Handler(Looper.getMainLooper())

        // getInt throws JSONException when "eventid" is missing or not numeric, before any
        // observer is asked.
        val eventId = jsonObject.getInt("eventid")

        var found = false
        for (receiver in chatObservers) {
            // canHandleChat runs on the calling thread, and only onChatReceived is posted, one
            // post per matching observer. For example, three observers with two accepting give two
            // posts and a result of true.
            if(receiver.canHandleChat(eventId)) {
                count ++
                handler.post { receiver.onChatReceived(jsonObject) }
            }
        }
        return count != 0 || found
    }

    fun notifyCheckInObservers(jsonObject: JSONObject) : Boolean {
        Handler(Looper.getMainLooper()).post {
            for (receiver in broadcastObservers) {
                receiver.onCheckInReceived(jsonObject)
            }
        }

        return broadcastObservers.count() != 0
    }

    fun notifyPublishObservers(jsonObject: JSONObject) : Boolean {
        Handler(Looper.getMainLooper()).post {
            for (receiver in broadcastObservers) {
                receiver.onPublishReceived(jsonObject)
            }
        }

        return broadcastObservers.count() != 0
    }

}
