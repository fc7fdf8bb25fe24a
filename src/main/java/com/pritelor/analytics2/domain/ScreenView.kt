package com.pritelor.analytics2.domain

import android.app.Activity
import java.lang.ref.WeakReference

/**
 * Screen view interface that all screen views need to implement.
 * Each implementation is used for integration with analytics manager.
 *
 */
interface ScreenView {

    /**
     * Name of the screen.
     */
    val name: String

    /**
     * Screen ID to track (system-wide screen identifier).
     */
    val screenId: String

    /**
     * Screen title.
     */
    val title: String?

    /**
     * Activity that this screen view belongs to.
     */
    val activityRef: WeakReference<Activity>

    /**
     * Optional set of properties associated with screen view.
     */
    val extras: Map<String, Any>
}
