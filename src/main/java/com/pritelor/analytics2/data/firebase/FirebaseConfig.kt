/*
 * Declares the analytics switches and preference store the Firebase service reads.
 */
package com.pritelor.analytics2.data.firebase

import com.selbero.azimov.interfaces.Preference

interface FirebaseConfig {
    val isEnabled: Boolean
    val isUserTrackingEnabled: Boolean
    val preference: Preference
}
