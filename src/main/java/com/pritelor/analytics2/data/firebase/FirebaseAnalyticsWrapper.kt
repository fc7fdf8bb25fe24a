/*
 * Wraps the FirebaseAnalytics instance for the given context, obtained once at construction,
 * passing each call's arguments straight through. The class and every method are open, so a
 * subclass can replace any single call.
 */
package com.pritelor.analytics2.data.firebase

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

open class FirebaseAnalyticsWrapper(private val context: Context) {

    private val firebaseAnalytics = FirebaseAnalytics.getInstance(context)

    open fun logEvent(eventName: String, bundle: Bundle?) {
        firebaseAnalytics.logEvent(eventName, bundle)
    }

    open fun setUserProperty(key: String, value: String?) {
        firebaseAnalytics.setUserProperty(key, value)
    }

    /**
     * A null id clears the user id in Firebase.
     */
    open fun setUserId(userId: String?) {
        firebaseAnalytics.setUserId(userId)
    }

    open fun setCollectionEnabled(enabled: Boolean) {
        firebaseAnalytics.setAnalyticsCollectionEnabled(enabled)
    }

    open fun setCurrentScreen(
        activity: Activity,
        screenName: String?,
        screenClass: String?
    ) {
        firebaseAnalytics.setCurrentScreen(activity, screenName, screenClass)
    }
}
