/*
 * Hosts navigation screens: the presenter resolves a Uri, and render applies the NavViewState it
 * produces by swapping the fragment in frame_content, setting the title and debug text, and
 * showing any error as a toast. onCreate builds the theme before super.onCreate and the views
 * after it, then attaches the presenter and restores and applies the saved state. A fresh start,
 * with no saved navigation Uri, asks the presenter to navigate to the Uri from the launching
 * intent. onSaveInstanceState writes the state under the same keys stateFromBundle reads.
 */
package com.pritelor.core.activity

import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.pritelor.core.activity.theme.ActivityThemer
import com.selbero.azimov.R
import com.selbero.azimov.interfaces.AzimovFragment
import com.selbero.azimov.pojo.Nav
import com.selbero.azimov.pojo.info.ReplaceInfo
import com.selbero.azimov.util.alert.AlertUtil

/**
 * The Main Activity class for all navigation based apps.
 */
class NavActivity : AppCompatActivity(), NavView {

    private lateinit var themer: ActivityThemer
    private lateinit var theme: NavActivityTheme
    private lateinit var toolbar: Toolbar
    private lateinit var tvDebug: TextView
    private val presenter = NavActivityPresenter()
    /**
     * Set in onCreate and replaced on each render; onSaveInstanceState reads it.
     */
    private lateinit var currentState: NavViewState

    /**
     * The saved Uri picks the case: a null bundle, or one without "navigation", yields loading =
     * true and its other keys are ignored.
     */
    private fun stateFromBundle(bundle: Bundle?): NavViewState {
        val uri = bundle?.getParcelable<Uri>("navigation")
        return if (bundle == null || uri == null) {
            // Missing bundle or uri so start loading
            NavViewState(
                loading = true
            )
        } else {
            // Load the state from bundle
            val loading: Boolean = bundle.getBoolean("LOADING")
            // A missing title falls back to an empty string.
            val title: String = bundle.getString("TITLE") ?: ""
            val debugText: String? = bundle.getString("DEBUG_TEXT")
            NavViewState(
                loading = loading,
                title = title,
                debugText = debugText,
                replaceInfo = ReplaceInfo(Nav(uri))
            )
        }
    }

    /**
     * A loading state starts navigation from the launching intent, not from the saved bundle;
     * otherwise only the title is reapplied and no fragment is replaced here.
     */
    private fun applyState(state: NavViewState) {
        if (state.loading) {
            // Start load from Intent
            val uri = intent.getParcelableExtra<Uri>("navigation")
                ?: throw IllegalArgumentException("Intent does not contain a valid uri")

            // The presenter was attached just before this call in onCreate.
            presenter.navigateTo(uri)
        } else {
            // Apply title
            themer.setActionBarTitle(state.title)
        }
    }

    /**
     * Reads options set by NavActivityIntent.Builder; without those extras the toolbar is shown
     * with the actionbar_bg and actionbar_textColor colors.
     */
    private fun setupTheme() {
        val showToolbar: Boolean = intent.getBooleanExtra("SHOW_TOOL_BAR", true)
        val toolbarColor: Int = intent.getIntExtra("TOOL_BAR_COLOR_RES", R.color.actionbar_bg)
        val toolbarTextColorRes: Int = intent.getIntExtra("TOOL_BAR_TEXT_COLOR_RES", R.color.actionbar_textColor)
        // theme and themer must exist before setupViews, which reads theme.showToolbar and calls
        // themer.applyThemers.
        theme = NavActivityTheme(this, toolbarColor, toolbarTextColorRes, showToolbar)
        themer = ActivityThemer(this, theme)
    }

    private fun setupViews() {
        setContentView(R.layout.activity_nav)

        tvDebug = findViewById(R.id.tv_debug)
        toolbar = findViewById(R.id.tb_actionbar)
        // Setup the theme
        if (theme.showToolbar) {
            // The title is cleared before the toolbar becomes the action bar; titles are later set
            // through the themer.
            toolbar.title = ""
            setSupportActionBar(toolbar)
        } else {
            toolbar.visibility = View.GONE
        }

        // Apply themes
        themer.applyThemers()
    }

    override fun onBackPressed() {
        // Back goes first to the current fragment if it is an AzimovFragment; if that fragment
        // consumes it, nothing else happens.
        supportFragmentManager.findFragmentById(R.id.frame_content).let {
            if (it is AzimovFragment && it.onBackPressed()) {
                return
            }
        }

        // Pop the only remaining back stack entry before handling back
        supportFragmentManager.apply {
            // With one entry left, popping it first leaves the back stack empty when
            // super.onBackPressed runs.
            if (backStackEntryCount == 1) {
                popBackStackImmediate()
            }
        }

        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Setup theme and layout
        setupTheme()

        super.onCreate(savedInstanceState)

        setupViews()

        // Attach view to presenter
        presenter.attachView(this)

        // Get the state from the savedState
        currentState = stateFromBundle(savedInstanceState)

        // Apply state
        applyState(currentState)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with attachView in onCreate.
        presenter.detachView()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("LOADING", currentState.loading)
        // The title comes from the shown action bar rather than from currentState.
        outState.putString("TITLE", supportActionBar?.title.toString())
        outState.putString("DEBUG_TEXT", currentState.debugText)
        // If replaceInfo has no nav, null is stored here and a restore falls back to loading from
        // the intent.
        outState.putParcelable("navigation", currentState.replaceInfo.nav?.toAndroidUri())
    }

    /**
     * A null debugText leaves the previous debug text shown; currentState is replaced only after
     * the views are updated.
     */
    override fun render(viewState: NavViewState) {
        // Switch the activity views here
        // Current fragment
        showFragment(viewState.replaceInfo)
        themer.setActionBarTitle(viewState.title)
        viewState.debugText?.let {
            tvDebug.text = it
        }

        // Check error
        viewState.error?.let {
            AlertUtil.newToastBuilder().setText(it.message).show()
        }

        // update the current viewState
        currentState = viewState;
    }

    // Show the fragment from an info.
    private fun showFragment(info: ReplaceInfo) {
        // A ReplaceInfo without a fragment changes nothing; only ready infos go on the back stack,
        // so back can return to the fragment they replaced.
        info.fragment?.let {
            supportFragmentManager.beginTransaction().apply {
                replace(R.id.frame_content, it, "")
                if (info.isReady) {
                    addToBackStack(null)
                }
            }.commit()
        }
    }

}
