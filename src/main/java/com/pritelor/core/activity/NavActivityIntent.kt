package com.pritelor.core.activity

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.core.content.ContextCompat
import com.selbero.azimov.R

/**
 * A builder class to create a [NavActivity] [Intent] using the correct [Bundle].
 */
class NavActivityIntent private constructor(private val extras: Bundle) {

    /**
     * Start the [NavActivity] with the given [Uri] using the configured [Bundle].
     */
    fun start(context: Context, uri: Uri) {
        val intent = Intent(context, NavActivity::class.java)
        // Extras are added after the uri, so a "navigation" key in extras would replace it;
        // Builder never sets one.
        intent.putExtra("navigation", uri)
        intent.putExtras(extras)
        // Passing null means the activity starts with no launch options.
        ContextCompat.startActivity(context, intent, null)
    }

    /**
     * Defaults match the fallbacks in NavActivity.setupTheme.
     */
    class Builder {
        private var toolbarColorRes: Int = R.color.actionbar_bg
        private var toolbarTextColorRes: Int = R.color.actionbar_textColor
        private var showToolbar: Boolean = true

        /**
         * Set the toolbar color.
         */
        fun setToolbarColorRes(toolbarColorRes: Int): Builder {
            this.toolbarColorRes = toolbarColorRes
            return this
        }

        /**
         * Set the toolbar text color.
         */
        fun setToolbarTextColorRes(toolbarTextColorRes: Int): Builder {
            this.toolbarTextColorRes = toolbarTextColorRes
            return this
        }

        /**
         * Sets if the toolbar should be shown or hidden.
         */
        fun setShowToolbar(showToolbar: Boolean): Builder {
            this.showToolbar = showToolbar
            return this
        }

        /**
         * Creates the [NavActivityIntent] which can then be started with [NavActivityIntent.start].
         */
        fun build(): NavActivityIntent {
            val extras = Bundle().apply {
                // Keys must match those NavActivity.setupTheme reads. A mismatched key falls back
                // silently to the default.
                putInt("TOOL_BAR_COLOR_RES", toolbarColorRes)
                putInt("TOOL_BAR_TEXT_COLOR_RES", toolbarTextColorRes)
                putBoolean("SHOW_TOOL_BAR", showToolbar)
            }
            return NavActivityIntent(extras)
        }
    }
}
