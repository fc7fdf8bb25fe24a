/*
 * Shows the deep map's loading screen and its error screens, and reports button taps on those
 * screens as the number of the state they belong to. `bind` registers four error states with texts
 * taken from the config, and `setError` maps a Throwable onto one of them. `initProgress` switches
 * to the loading state, and both entry points also make the view visible. Button taps flow through
 * `buttonSubject` to anyone subscribed to `buttonObservable`.
 */
package com.pritelor.deepmaps.view.widget

import android.accounts.NetworkErrorException
import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.annotation.LayoutRes
import androidx.core.content.ContextCompat
import com.pritelor.deepmaps.DeepMapConfig
import com.pritelor.deepmaps.R
import com.selbero.azimov.util.NetworkUtil
import com.selbero.azimov.view.emptyview.EmptyView
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import java.io.IOException

/**
 * Empty view displayed for the deep map's loading and error states.
 */
class DeepMapEmptyView @JvmOverloads constructor(
    context: Context, 
    attrs: AttributeSet? = null, 
    defStyleAttr: Int = 0
) : EmptyView(context, attrs, defStyleAttr) {

    /**
     * Button observable, returns the state type that was clicked.
     */
    val buttonObservable: Observable<Int>
        get() = buttonSubject
    /**
     * A PublishSubject does not replay anything, so subscribers only receive taps made after they
     * subscribe.
     */
    private val buttonSubject = PublishSubject.create<Int>()

    /**
     * Assigned in `bind` before `buildStates` runs, because every state reads its texts from it;
     * building first would throw UninitializedPropertyAccessException.
     */
    private lateinit var config: DeepMapConfig

    /**
     * Checks run in order and the first matching type wins. For example, a SocketTimeoutException
     * is an IOException and gives STATE_CONNECTION_FAILED, while a NullPointerException matches
     * nothing and falls through to STATE_TECH_FAULT.
     */
    fun setError(error: Throwable) {
        visibility = View.VISIBLE
        if (error is IllegalArgumentException) {
            setState(STATE_MAP_MISSING)
        } else if (error is NetworkErrorException) {
            // The same network exception leads to different screens depending on whether the
            // device reports being online at that moment.
            if (NetworkUtil.isOnline()) {
                setState(STATE_CONNECTION_FAILED)
            } else {
                setState(STATE_NO_NETWORK)
            }
        } else if (error is IOException) {
            setState(STATE_CONNECTION_FAILED)
        } else {
            setState(STATE_TECH_FAULT)
        }
    }

    /**
     * Each call registers all four error states again, using the layout chosen by `compact`; the
     * loading state is not built here.
     */
    fun bind(config: DeepMapConfig, compact: Boolean) {
        this.config = config
        buildStates(compact)
    }

    /**
     * Move to progressing state.
     */
    fun initProgress() {
        visibility = View.VISIBLE
        setState(STATE_LOADING)
    }

    /**
     * Sends the inherited current `state`, so a subscriber can tell which screen's button was
     * pressed, for example 10 for no network or 12 for a technical fault.
     */
    private fun emitButtonClick() {
        buttonSubject.onNext(state)
    }

    /**
     * Compact mode uses this module's layout; otherwise the layout comes from the library's own
     * resources.
     */
    @LayoutRes
    private fun selectLayoutRes(compact: Boolean): Int {
        return if (compact) {
            R.layout.compact_empty_message
        } else {
            com.selbero.azimov.R.layout.empty_message
        }
    }

    /**
     * All four states share one layout. The map-missing state gets no button, so it never emits a
     * tap. Two states pass a drawable resource id, and the other two pass a drawable already
     * loaded through ContextCompat.
     */
    private fun buildStates(compact: Boolean) {
        val layoutRes = selectLayoutRes(compact)

        // No Network
        Builder.of(this)
                .setLayoutRes(layoutRes)
                .setStateType(STATE_NO_NETWORK)
                .setIconRes(R.drawable.deepmaps_empty_state_no_internet)
                .setTitle(config.getNoInternetTitle())
                .setSubtitle(config.getNoInternetBody())
                .setButton(View.OnClickListener { emitButtonClick() }, config.getNoInternetActionText())
                .build()

        // Network connection failed
        Builder.of(this)
                .setLayoutRes(layoutRes)
                .setStateType(STATE_CONNECTION_FAILED)
                .setIconRes(R.drawable.deepmaps_empty_state_connection_failed)
                .setTitle(config.getConnectionFailedTitle())
                .setSubtitle(config.getConnectionFailedBody())
                .setButton(View.OnClickListener { emitButtonClick() }, config.getConnectionFailedActionText())
                .build()

        // Map missing
        Builder.of(this)
                .setLayoutRes(layoutRes)
                .setIcon(ContextCompat.getDrawable(context, R.drawable.deepmaps_empty_state_map_missing))
                .setStateType(STATE_MAP_MISSING)
                .setTitle(config.getNoMapTitle())
                .setSubtitle(config.getNoMapBody())
                .build()

        // Tech fault
        Builder.of(this)
                .setLayoutRes(layoutRes)
                .setStateType(STATE_TECH_FAULT)
                .setIcon(ContextCompat.getDrawable(context, R.drawable.deepmaps_empty_state_tech_fault))
                .setTitle(config.getGenericTitle())
                .setSubtitle(config.getGenericBody())
                .setButton(View.OnClickListener { emitButtonClick() }, config.getGenericActionText())
                .build()
    }

    /**
     * The constants are private, so subscribers to `buttonObservable` receive the raw numbers: 1
     * for loading and 9 to 12 for the error states.
     */
    companion object {
        private const val STATE_LOADING = 1
        private const val STATE_MAP_MISSING = 9
        private const val STATE_NO_NETWORK = 10
        private const val STATE_CONNECTION_FAILED = 11
        private const val STATE_TECH_FAULT = 12
    }
}
