/*
 * An OAuth web login dialog whose web view has back navigation turned off.
 */
package com.galnevel.ces

import android.app.Activity
import android.os.Bundle
import com.pritelor.core.dialog.WebLoginDialog
import com.pritelor.oauth.OAuthWebLoginDialog
import com.selbero.azimov.view.AzimovWebView

class CESOAuthWebLoginDialog(activity: Activity, url: String, listener: WebLoginDialog.Listener) :
    OAuthWebLoginDialog(activity, url, listener) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val webView: AzimovWebView = findViewById(R.id.wv_web_view)
        // This is set after super.onCreate, so the base dialog's view setup runs first.
        webView.backNavigationEnabled = false
    }

}
