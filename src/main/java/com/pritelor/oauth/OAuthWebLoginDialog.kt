/*
 * Web login dialog that, after the base dialog is created, finds the URL text view and the web
 * view. It then sets a WebChromeClient that puts each page's title into the URL text view.
 */
package com.pritelor.oauth

import android.app.Activity
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.TextView
import com.pritelor.core.dialog.WebLoginDialog
import com.selbero.azimov.R
import com.selbero.azimov.view.AzimovWebView

open class OAuthWebLoginDialog(activity: Activity, url: String, listener: WebLoginDialog.Listener) : WebLoginDialog(activity, url, listener) {

    private lateinit var webView: WebView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val tvUrl = findViewById<View>(R.id.tv_url) as TextView
        // The view is cast to AzimovWebView, so the cast fails at runtime if the layout holds
        // another view type.
        webView = findViewById<View>(R.id.wv_web_view) as AzimovWebView
        // Show the page title in place of the URL
        webView.setWebChromeClient(object : WebChromeClient() {
            override fun onReceivedTitle(view: WebView, title: String) {
                super.onReceivedTitle(view, title)

                // An empty or null title leaves the text that was shown before.
                if (!TextUtils.isEmpty(title)) {
                    tvUrl.text = title
                }
            }
        })
    }

}
