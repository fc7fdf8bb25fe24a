/*
 * Reports a details screen whose event name and extras come from the Nav's data object, the name
 * being taken from its display type or its canonical type.
 */
package com.selbero.azimov.fragments.analytics

import android.app.Activity
import com.pritelor.analytics2.domain.ScreenView
import com.selbero.azimov.model.canonicalType
import com.selbero.azimov.pojo.Nav
import java.lang.ref.WeakReference

class DetailsScreenView(val nav: Nav, private val activity: WeakReference<Activity>) : ScreenView {
    /**
     * Read from nav on first use and then kept, so later changes to nav.dataObject are not seen
     * here.
     */
    private val dataObject by lazy { nav.dataObject }
    private fun buildEventName(): String {
        val builder = StringBuilder()
        val type = dataObject.detailsDisplayType
        // "et_" types are named by the part after the first underscore
        if (type.startsWith("et_")) {
            // For "et_poster_session", indexOf("_") is 2, so substring(3) gives "poster_session"
            // and the name becomes "poster session details".
            builder.append(type.substring(type.indexOf("_") + 1).replace("_", " "))
        } else {
            builder.append(dataObject.canonicalType)
        }
        builder.append(" details")
        return builder.toString()
    }

    override val name: String get() {
        return buildEventName()
    }

    override val extras: Map<String, Any> get() {
        // A fresh map on every read, holding the object's two ids, its subtype and its name.
        val map = mutableMapOf<String, Any>()
        map["objectId"] = dataObject.objectId
        map["externalId"] = dataObject.originalSerial
        map["objectSubType"] = dataObject.detailsDisplayType
        map["objectName"] = dataObject.name()
        return map
    }

    override val screenId: String get() {
        return nav.toUrlString(false)
    }

    override val title: String? get() {
        return nav.displayTitle
    }

    override val activityRef: WeakReference<Activity> get() {
        return activity
    }
}
