/*
 * Base class for attendee login through an OAuth 2.0 web flow. activateAccount keeps the activity
 * weakly, registers the finish listener and asks the subclass's doOAuthWebLogin to show a web page
 * whose navigations go through the listener from createWebLoginListener. When the page redirects
 * to the service callback with a matching state, a loading dialog is shown and the subclass
 * exchanges the code in requestAccessToken. A success URL, a cancel or a network error leads
 * either to a retry or to onLoginResult. Tokens live in Sync's external prefs under the companion
 * keys, and clearLoginState wipes them along with cookies before a retry.
 */
package com.pritelor.oauth

import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.webkit.CookieManager
import android.webkit.WebView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.pritelor.core.dialog.WebLoginDialog
import com.pritelor.core.util.Log
import com.pritelor.oauth.settings.OAuthSettings
import com.github.scribejava.core.model.OAuth2Authorization
import com.github.scribejava.core.oauth.OAuth20Service
import com.selbero.azimov.Controller
import com.selbero.azimov.controllers.DialogController
import com.selbero.azimov.interfaces.OnFinishListener
import com.selbero.azimov.services.AttendeeApi
import com.selbero.azimov.services.Sync
import com.selbero.azimov.services.SyncLoginRequest
import com.selbero.azimov.services.SyncLoginRequestWithExternalAuth
import com.selbero.azimov.util.Util
import com.selbero.azimov.util.alert.AlertUtil
import java.lang.ref.WeakReference

abstract class OAuth20AttendeeApi(
        apiConfig: OAuthSettings
): AttendeeApi() {

    /**
     * Filled by activateAccount; as a hash set, adding the same listener twice keeps one entry.
     */
    private val onFinishListeners = hashSetOf<OnFinishListener>()

    /**
     * Weak so this object does not keep a finished activity from being collected; readers must
     * handle get() returning null, as retryLogin and the dialog methods do.
     */
    private var activityRef: WeakReference<FragmentActivity> = WeakReference(null)

    /**
     * Holds the loading dialog from showLoadingDialog so that dismissLoadingDialog can close it
     * later.
     */
    private var dialogRef: WeakReference<DialogFragment> = WeakReference(null)

    /**
     * Reset to false by retryLogin; otherwise changed only through setLoggingIn.
     */
    private var loggingIn = false

    private val ssoPrefix: String

    init {
        WeakReference<OAuthWebLoginDialog>(null)
        // Read once from resources at construction; subclasses can replace it by overriding
        // getSsoPrefix.
        ssoPrefix = Controller.getAppContext().getString(R.string.sso_prefix)
    }

    protected abstract val settings: OAuthSettings
    /**
     * Receives the code taken from the callback URL, which may be null; by then the state has
     * already been checked against the service's.
     */
    protected abstract fun requestAccessToken(service: OAuth20Service, code: String?)
    protected abstract fun doOAuthWebLogin(activity: Activity, service: OAuth20Service)
    protected abstract fun getService(): OAuth20Service

    /**
     * Clears stored tokens, cookies and credentials first so the new web login does not reuse the
     * old session. It restarts only if the activity is still reachable and not finishing.
     */
    protected open fun retryLogin() {
        loggingIn = false
        clearLoginState()
        val activity = getActivityRef().get()
        if (activity != null && !activity.isFinishing) {
            doOAuthWebLogin(activity, getService())
        }
    }

    /**
     * Off by default, so the cancel and success-URL paths end with onLoginResult(null) instead of
     * a retry.
     */
    protected open fun isRetryAllowed(): Boolean {
        return false
    }

    protected open fun getSsoPrefix(): String {
        return ssoPrefix
    }

    protected open fun onAuthorizationFailed(service: OAuth20Service, url: String) {}

    protected open fun clearCookies() {
        CookieManager.getInstance().removeAllCookies(null)
    }

    /**
     * Completes the backend login with the SSO prefix. The result reaches onLoginResult, with a
     * toast shown first on failure.
     */
    protected open fun syncLoginWithExternalAuth() {
        SyncLoginRequestWithExternalAuth.login(getSsoPrefix(), object : SyncLoginRequest.OnSyncLoginRequest {
            override fun onResult(success: Boolean, errorCode: Int) {
                var isSuccess = success
                // An error code of 0 while already logged in still counts as a successful login
                if (!isSuccess && errorCode == 0 && isLoggedIn()) {
                    isSuccess = true
                }
                if (!isSuccess) {
                    // When already logged in, the service's own error message is shown; otherwise
                    // the failure is shown as a network error.
                    val message = if (isLoggedIn()) {
                        settings.errorMessage
                    } else {
                        Controller.getAppContext().getString(R.string.login_network_error)
                    }
                    showFailureMessage(message)
                }
                onLoginResult(isSuccess)
            }

            override fun onError() {
                // On an error callback, the result is whatever the current login state is.
                onLoginResult(isLoggedIn())
            }
        })
    }

    protected open fun showFailureMessage(message: String = settings.errorMessage) {
        Util.runOnMainThread {
            AlertUtil.newToastBuilder().setText(message).show()
        }
    }

    protected open fun onLoginResult(success: Boolean?) {
        throw NullPointerException()
    }

    /**
     * Only URLs beginning with the service callback are parsed; any other URL yields null, which
     * the web listener treats as a failed authorization.
     */
    protected open fun getAuthorization(service: OAuth20Service, url: String): OAuth2Authorization? {
        val callbackUrl = service.callback
        var authorization: OAuth2Authorization? = null
        if (url.startsWith(callbackUrl)) {
            authorization = service.extractAuthorization(url)
        }
        return authorization
    }

    /**
     * Compares the state the service sent with the state echoed in the redirect; a mismatch makes
     * the listener report failure instead of requesting a token.
     */
    protected open fun isStateValid(service: OAuth20Service, authorization: OAuth2Authorization): Boolean {
        return service.state == authorization.state
    }

    protected open fun getAdditionalAuthorizationParams(): Map<String, String>? {
        return null
    }

    protected open fun showLoadingDialog() {
        Util.runOnMainThread {
            val activity = getActivityRef().get()
            if (activity != null) {

                val loadingDialog = DialogController.createProgressDialog(activity.getString(R.string.loading), ProgressDialog.STYLE_SPINNER)
                // The user cannot dismiss the loading dialog; dismissLoadingDialog closes it through the
                // stored reference.
                loadingDialog.isCancelable = false

                // Showing a fragment after the activity's state is saved throws
                // IllegalStateException; it is logged, and the reference below is still stored.
                try {
                    loadingDialog.show(activity.supportFragmentManager, null)
                } catch (e: IllegalStateException) {
                    Log.logTaggedMessage("OAuth20AttendeeApi", e.message)
                }

                setDialogRef(WeakReference(loadingDialog))
            }
        }
    }

    /**
     * Substring match: a setting of "done" matches any URL containing "done", and a null or blank
     * setting never matches.
     */
    protected open fun isLoginSuccessUrl(url: String): Boolean {
        val loginSuccessUrl = settings.loginSuccessUrl
        return !loginSuccessUrl.isNullOrBlank() && url.contains(loginSuccessUrl)
    }

    /**
     * Entry point. It stores the activity that the later steps read back through activityRef.
     */
    override fun activateAccount(activity: FragmentActivity, onFinish: OnFinishListener) {
        setActivityRef(WeakReference(activity))
        getOnFinishListeners().add(onFinish)
        doOAuthWebLogin(activity, getService())
    }

    /**
     * A null refresh token or expiry is not written, leaving any earlier stored value in place.
     */
    protected open fun saveTokens(accessToken: String, refreshToken: String?, expiresAt: Long?) {
        val externalPrefs = Sync.getExternalPrefs()
        externalPrefs.putString(EXTERNAL_AUTH_TOKEN_KEY, accessToken)
        refreshToken?.run { externalPrefs.putString(EXTERNAL_REFRESH_TOKEN_KEY, refreshToken) }
        expiresAt?.run { externalPrefs.putLong(EXTERNAL_AUTH_TOKEN_EXPIRES_KEY, expiresAt) }
    }

    protected fun getOnFinishListeners() = onFinishListeners

    protected fun getActivityRef() = activityRef

    protected fun setActivityRef(ref: WeakReference<FragmentActivity>) {
        activityRef = ref
    }

    protected fun getDialogRef() = dialogRef

    protected fun setDialogRef(ref: WeakReference<DialogFragment>) {
        dialogRef = ref
    }

    /**
     * Runs in this order: tokens, instances, cookies, stored credentials, then the external user
     * id.
     */
    protected open fun clearLoginState() {
        clearTokens()
        clearInstances()
        clearCookies()
        clearStoredCredentials()
        Sync.getExternalPrefs().remove(EXTERNAL_USER_ID_KEY)
    }

    protected open fun clearTokens() {
        Sync.getExternalPrefs().apply {
            remove(EXTERNAL_AUTH_TOKEN_KEY)
            remove(EXTERNAL_REFRESH_TOKEN_KEY)
            remove(EXTERNAL_AUTH_TOKEN_EXPIRES_KEY)
        }
    }

    /**
     * Dismisses only a dialog that is still added while the activity is not finishing.
     * dismissAllowingStateLoss avoids the exception a plain dismiss raises after state is saved.
     * The reference is cleared only when the activity is still reachable.
     */
    protected open fun dismissLoadingDialog() {
        Util.runOnMainThread {
            getActivityRef().get()?.let { activity ->
                getDialogRef().get()?.let {
                    if (it.isAdded && !activity.isFinishing) {
                        it.dismissAllowingStateLoss()
                    }
                }
                getDialogRef().clear()
            }
        }
    }

    /**
     * Each call returns a new listener with its own callbackReached flag.
     */
    protected open fun createWebLoginListener(service: OAuth20Service): WebLoginDialog.Listener {
        return object : WebLoginDialog.Listener {

            /**
             * Set when a navigation is taken as the callback or success URL; by the expression
             * below, a true value turns false on the next navigation.
             */
            private var callbackReached = false

            override fun shouldFetchHtml(webView: WebView, url: String) = false

            override fun onCancelled() {
                if (isRetryAllowed()) {
                    retryLogin()
                } else {
                    onLoginResult(null)
                }
            }

            override fun onUrlLoading(view: WebView, url: String): Boolean {

                // The redirect to the callback URL carries the authorization result
                callbackReached = !callbackReached && url.startsWith(service.callback)

                // The success URL is checked before the callback, so a URL matching both is
                // handled as success: a retry when allowed, else onLoginResult(null).
                if (isLoginSuccessUrl(url)) {
                    callbackReached = true
                    if (isRetryAllowed()) {
                        retryLogin()
                    } else {
                        onLoginResult(null)
                    }
                } else if (callbackReached) {
                    // Stops the WebView from loading the callback page, whose parameters are
                    // already in the URL.
                    view.stopLoading()
                    val auth = getAuthorization(service, url)
                    if (auth != null && isStateValid(service, auth)) {
                        showLoadingDialog()
                        // The loading dialog stays up while the subclass exchanges the code.
                        requestAccessToken(service, auth.code)
                    } else {
                        onAuthorizationFailed(service, url)
                        onLoginResult(false)
                    }
                }

                // Reports whether this navigation was taken as the callback or success URL.
                return callbackReached
            }

            /**
             * Offers a retry or a cancel; the alert cannot be cancelled, so the user must pick one
             * of the two.
             */
            override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
                val activity = getActivityRef().get()
                AlertDialog.Builder(activity)
                        .setMessage(R.string.login_network_error)
                        .setPositiveButton(R.string.login_try_again) { _, _ -> retryLogin() }
                        .setNegativeButton(android.R.string.cancel) { _, _ -> onLoginResult(null) }
                        .setCancelable(false)
                        .show()
            }

            override fun onHtmlReceived(html: String) = false
        }
    }

    protected fun isLoggingIn() = loggingIn

    protected fun setLoggingIn(value: Boolean) {
        loggingIn = value
    }

    protected fun setWebLoginDialog(ref: WeakReference<OAuthWebLoginDialog>) {

    }

    /**
     * Reports whether a user id was obtained, together with that id.
     */
    interface OnOAuthUserIdFinishListener {

        fun onUserIdFinished(successful: Boolean, userId: String)

    }

    companion object {
        /**
         * Keys in Sync's external prefs; clearTokens removes the first three, and clearLoginState
         * also removes the user id.
         */
        private const val EXTERNAL_AUTH_TOKEN_KEY = "external_token"
        private const val EXTERNAL_REFRESH_TOKEN_KEY = "external_refresh_token"
        private const val EXTERNAL_AUTH_TOKEN_EXPIRES_KEY = "external_token_expires"
        private const val EXTERNAL_USER_ID_KEY = "external_user_id"
    }
}
