/*
 * Shows the terms-of-service screen: a WebView displays a bundled HTML page, and two buttons
 * either record agreement or leave the app. In onCreate the fragment gets a TosUseCase from the
 * registered TosComponent and reads the more-info URI from a string resource. It then builds a
 * Custom Tabs intent and binds to Chrome's Custom Tabs service to warm it up for that URI. Links
 * tapped in the page open in a Custom Tab through that intent. The intent must exist before
 * onActivityCreated installs the web client, and the service binding made in onCreate is released
 * in onDestroy.
 */
package com.pritelor.screen.tos

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import androidx.browser.customtabs.CustomTabsClient
import androidx.browser.customtabs.CustomTabsIntent
import androidx.browser.customtabs.CustomTabsServiceConnection
import androidx.core.content.ContextCompat
import com.pritelor.core.model.Product
import com.selbero.azimov.Loader
import com.selbero.azimov.R
import com.selbero.azimov.fragments.AzimovFragmentImpl
import com.selbero.azimov.model.otto.BusProvider
import com.selbero.azimov.pojo.Nav

class TosFragment : AzimovFragmentImpl() {

    private lateinit var tosUseCase: TosUseCase

    private lateinit var tosUri: Uri

    override fun isThemeEnabled(): Boolean = false

    private var customTabsServiceConnection: CustomTabsServiceConnection? = null

    private lateinit var customTabsIntent: CustomTabsIntent

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The use case decides back-press handling and stores or clears agreement.
        tosUseCase = Product.getInstance().getScreenComponent(TosComponent::class.java).createTosUseCase()
        tosUri = Uri.parse(getString(R.string.terms_of_service_more_info_uri))
        // A blank resource value makes onCreate throw IllegalArgumentException, so the fragment
        // cannot start without a more-info URI.
        if (tosUri.toString().isBlank()) {
            throw IllegalArgumentException("No value found for 'terms_of_service_more_info_uri'")
        }
        setupChromeTab(tosUri)
    }

    private lateinit var webView: WebView

    private lateinit var btnAgree: Button

    private lateinit var btnDisagree: Button

    override fun onBackPressed(): Boolean {
        // While terms are still required (enabled and not yet accepted), back closes this activity
        // and those below it with the same affinity, and consumes the event. Returning false lets
        // normal back handling run.
        return if (tosUseCase.isTermsRequired()) {
            activity?.finishAffinity()
            true
        } else {
            false
        }
    }

    /**
     * Falls back to the terms_of_service_title string when the base title is null or empty.
     */
    override fun getTitle(): CharSequence? {
        val actionTitle = super.getTitle()
        val titleEmpty = actionTitle.isNullOrEmpty()
        return if (titleEmpty) {
            appContext.getString(R.string.terms_of_service_title)
        } else {
            actionTitle
        }
    }

    private fun setupChromeTab(tosUri: Uri) {

        // add chrome tab specific intent
        context?.apply {
            // The Custom Tab gets the terms_of_service_actionbar_bg toolbar color, a URL bar that
            // hides on scroll and the page title shown.
            val color = ContextCompat.getColor(this, R.color.terms_of_service_actionbar_bg)

            customTabsIntent = CustomTabsIntent
                .Builder()
                .setToolbarColor(color)
                .enableUrlBarHiding()
                .setShowTitle(true)
                .build()
        }

        // bind chrome tab service
        customTabsServiceConnection = object : CustomTabsServiceConnection() {
            override fun onCustomTabsServiceConnected(
                name: ComponentName,
                client: CustomTabsClient
            ) {
                // warmup(0L) starts the browser process. The new session hints that tosUri may
                // open soon so it can be preloaded, and the safe call skips a null session.
                client.warmup(0L)
                val session = client.newSession(null)
                session?.mayLaunchUrl(tosUri, null, null)
            }

            override fun onServiceDisconnected(name: ComponentName) {}
        }
        // Binds to the Chrome package's Custom Tabs service. The connection is kept in the field
        // so onDestroy can unbind it.
        CustomTabsClient.bindCustomTabsService(
            requireContext(),
            "com.android.chrome",
            customTabsServiceConnection!!
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_tos, container, false)

    override fun onDestroy() {
        super.onDestroy()
        context?.apply {
            // Unbinds the connection made in setupChromeTab; this is skipped if no context is
            // attached.
            customTabsServiceConnection?.let { unbindService(it) }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The lateinit view fields are usable only after this method has run.
        webView = view.findViewById<View>(R.id.wv_tos) as WebView
        btnAgree = view.findViewById<View>(R.id.btn_agree) as Button
        btnDisagree = view.findViewById<View>(R.id.btn_disagree) as Button

        // A transparent background lets the layout behind the page show through.
        webView.setBackgroundColor(Color.TRANSPARENT)

        // Agree records acceptance and navigates on; disagree clears acceptance and closes the
        // app.
        btnAgree.setOnClickListener { proceedAfterAgreement() }
        btnDisagree.setOnClickListener { exitApp() }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        context?.let {
            // The client is set before loading so links in the bundled page go through
            // TosWebViewClient. This uses the customTabsIntent built in onCreate.
            webView.webViewClient = TosWebViewClient(it, customTabsIntent)
            webView.loadUrl("file:///android_asset/terms_of_service/index.html")
        }
    }

    companion object

    private class TosWebViewClient(private val context: Context, private val customTabsIntent: CustomTabsIntent) : WebViewClient() {
        /**
         * Any URL other than the bundled page is opened in a Custom Tab and reported as handled
         * (true), so the WebView keeps showing index.html. The bundled page itself returns false
         * and loads normally.
         */
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            val proceed = url != "file:///android_asset/terms_of_service/index.html"
            if (proceed) {
                customTabsIntent.launchUrl(context, Uri.parse(url))
            }
            return proceed
        }
    }

    private fun proceedAfterAgreement() {

        // Agreement is saved and tracked before any navigation.
        tosUseCase.agreeToTermsOfService(tosUri = tosUri)

        val navUrl = nav?.redirect?.toString()
        // The next step depends on the nav redirect. A null or blank redirect goes back. If Loader
        // reports startup complete, the redirect is posted on the bus as a Nav. Otherwise the main
        // activity is started with the redirect as its data URI.
        when {
            navUrl.isNullOrBlank() -> {
                // no url specified, simply go back
                activity?.onBackPressed()
            }
            Loader.startupComplete -> {
                // app already started, simply post
                BusProvider.post(Nav(Uri.parse(navUrl)))
            }
            else -> {
                // app not started, yet, start manually
                context?.apply {
                    startActivity(
                        Intent(this, Loader.getMainActivityClass())
                            .setData(Uri.parse(navUrl)),
                    )
                }
            }
        }
    }

    private fun exitApp() {
        // Clearing the flag makes isTermsRequired true again while terms are enabled; then the
        // task's activities are finished.
        tosUseCase.resetAgreement()
        activity?.finishAffinity()
    }
}
