/*
 * Describes a viewed screen. The activity is held weakly so a Screen never keeps it alive, and the
 * empty companion lets extension functions attach to Screen.
 */
package com.pritelor.analytics2.data

import android.app.Activity

import java.lang.ref.WeakReference

data class Screen(
    val name: String,
    val title: String?,
    val path: String,
    val traits: Map<String, Any?>,
    val category: String?,
    val weakActivity: WeakReference<Activity>
) {
    companion object
}
