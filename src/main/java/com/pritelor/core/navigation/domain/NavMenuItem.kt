/*
 * Holds one drawer entry's icon, title, target uri, options string and index as plain values.
 */
package com.pritelor.core.navigation.domain

import android.net.Uri

data class NavMenuItem(val id: Int,
                       val icon: String,
                       val title: String,
                       val uri: Uri,
                       val options: String,
                       val index: Int)
