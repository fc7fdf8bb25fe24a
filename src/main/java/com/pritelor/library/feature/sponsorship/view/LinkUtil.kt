/*
 * Opens a sponsorship link by first asking the app router to route it, then reading the routing
 * result. The result decides whether the raw path goes to in-app navigation or the link goes out
 * through an external view intent.
 */
package com.pritelor.library.feature.sponsorship.view

import android.content.Intent
import android.net.Uri
import androidx.fragment.app.FragmentActivity
import com.pritelor.core.model.Product
import com.pritelor.core.util.get
import com.pritelor.router.RouterComponent
import com.pritelor.router.data.RoutingState
import com.selbero.azimov.pojo.Nav
import com.selbero.azimov.util.ReplaceInfoUtil
import java.lang.ref.WeakReference

public object LinkUtil {

    internal fun launchLink(link: String, activity: FragmentActivity) {

        val product = Product.getInstance()

        val routerComponent: RouterComponent = product.get(RouterComponent::class)
        // With no router, route is never called, so nothing opens at all.
        routerComponent.router?.route(link, mapOf("currentActivity" to WeakReference(activity))) {

            // we check to see if the routing is finished
            val codeToVerify = it.data["appCode"]
            val eventCodeToVerify = it.data["eventCode"]
            // In-app navigation runs only when routing finished and either no codes came back, or
            // the app code equals Nav's URL scheme and the event code equals the current event.
            if (it.state == RoutingState.Finished && (
                        (codeToVerify == null && eventCodeToVerify == null) || ((codeToVerify == Nav.getUrlScheme()) && eventCodeToVerify == it.data["currentEvent"])
                        )
            ) {
                ReplaceInfoUtil.handleNav(Nav(Uri.parse(it.data["rawPath"].toString())))
            } else {

                // A link whose app code equals Nav's URL scheme but that failed the check above is
                // dropped; any other link is opened externally.
                if (codeToVerify != Nav.getUrlScheme()) {

                    // we launch a view action
                    val launchIntent = Intent(Intent.ACTION_VIEW, Uri.parse(link))
                    // Starting only when some activity resolves the intent keeps startActivity
                    // from throwing ActivityNotFoundException.
                    if (launchIntent.resolveActivity(activity.packageManager) != null) {
                        activity.startActivity(launchIntent)
                    }
                }
            }
        }
    }
}
