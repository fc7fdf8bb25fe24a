package com.dorralio.livesafesdk.sidekick

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.dorralio.analytics.PackageHelper
import com.dorralio.livesafesdk.base.ZensaRixSDK
import com.dorralio.livesafesdk.common.Result
import com.dorralio.livesafesdk.login.RegisterUserActivity

class ZensaRixFeatureManager {

    companion object {

        @JvmStatic
        private fun create(context : Context, feature : ZensaRixFeature, onSuccess: Result<Intent>, onError: Result<Throwable>) {
            // Whether the app is installed is sent along with the request.
            val isAppInstalled = PackageHelper.isZensaRixInstalled(context.packageManager)
            val userId = ZensaRixSDK.getInstance()?.user?.id
            // Without a user id the error is reported and no network call is made.
            if (userId == null) {
                onError.call(IllegalStateException("Invalid User session"))
                return
            }
            // The returned deeplink string becomes an ACTION_VIEW intent (a new task: it is started from the SDK's
            // application context); both callbacks arrive on the main thread because submit observes there.
            SideKickWebService(context).submit(feature, feature.orgId, userId, isAppInstalled)
                    .map { deeplink -> Intent(Intent.ACTION_VIEW, Uri.parse(deeplink.deeplink)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) }
                    .subscribe({ intent -> onSuccess.call(intent) }, { error -> onError.call(error) })
        }

        /**
         * Will start an Activity after creating the deep link in the api
         * @param [context] this is the application or activity context.
         * @param [onError] will execute if there is any issue with the api or creating the intent.  The error message from
         * the api will be returned when applicable.
         */
        @JvmStatic
        fun start(feature: ZensaRixFeature, onError : Result<Throwable>, context : Context) {
            // Really important to exit if the SDK isn't initialized
            if (ZensaRixSDK.getInstance() == null) return;
            // check our session, if there isn't one, we restart the register user flow
            if (!ZensaRixSDK.isUserRegistered()) {
                // Without a registered user, the registration flow is opened with the feature
                // instead of calling the API, started from the SDK's stored context.
                val intent = RegisterUserActivity.createIntent(ZensaRixSDK.getInstance().context, feature)
                ZensaRixSDK.getInstance().context.startActivity(intent)
            } else {
                // we have a session, attempt to create the feature and deeplink to the specific context
                ZensaRixFeatureManager.create(context, feature, onSuccess = Result<Intent> { intent ->
                    if (PackageHelper.canIOpenThisIntent(context, intent)) {
                        // Started only when the check passes; otherwise onError receives a "not
                        // installed" error.
                        ZensaRixSDK.getInstance().context.startActivity(intent)
                    } else {
                        onError.call(IllegalStateException("Zensarix is not installed"))
                    }
                }, onError = Result<Throwable> { error -> onError.call(error) })
            }
        }
    }

}
