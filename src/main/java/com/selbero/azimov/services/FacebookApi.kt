/*
 * Wraps the Facebook SDK for login, logout, profile fetching and sharing through one lazily
 * created instance. The constructor sets up the callback manager and trackers only when the SDK is
 * already initialized; otherwise they stay null. Login registers a result callback and opens
 * FacebookDialogActivity, and results reach that callback through onActivityResult. Both the token
 * tracker and a successful login record whether public_profile was granted, and fetchSocialProfile
 * reads that flag back. Fetching and sharing call requireLogin first and throw without a valid
 * token.
 */
package com.selbero.azimov.services

import android.app.Activity
import android.content.Intent
import android.util.Pair
import com.pritelor.config.INFO
import com.pritelor.config.SEMANTICS
import com.pritelor.core.util.Log
import com.facebook.AccessToken
import com.facebook.AccessTokenTracker
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.FacebookSdk
import com.facebook.FacebookSdkNotInitializedException
import com.facebook.Profile
import com.facebook.ProfileTracker
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.selbero.azimov.Controller
import com.selbero.azimov.FacebookDialogActivity
import com.selbero.azimov.R
import com.selbero.azimov.exceptions.FacebookLoginRequiredException
import com.selbero.azimov.interfaces.OnFinishListener
import com.selbero.azimov.interfaces.OnFinishResultListener
import com.selbero.azimov.interfaces.OnSocialNetworkProfileListener
import com.selbero.azimov.model.DataObject
import com.selbero.azimov.model.PrefsGlobal
import com.selbero.azimov.model.SocialStringBuilder
import com.selbero.azimov.util.DebugUtil
import com.selbero.azimov.util.ShareUtil
import com.selbero.azimov.util.Util

class FacebookApi {
    private var callbackManager: CallbackManager? = null

    private var accessTokenTracker: AccessTokenTracker? = null
    private var profileTracker: ProfileTracker? = null

    /**
     * Pixel sizes used as the square width and height of the small and large profile picture URIs.
     * They are read from the app context when the instance is built, so that context must already
     * exist.
     */
    private val thumbSize: Int = getDimenSize(R.dimen.detail_thumb_bg)
    private val detailSize: Int = getDimenSize(R.dimen.detail_wide_picture_bg_width)

    init {
        // This constructor never initializes the SDK itself; it only uses an SDK that was
        // initialized earlier.
        if (FacebookSdk.isInitialized()) {
            FacebookSdk.setIsDebugEnabled(DebugUtil.isDebug())
            FacebookSdk.fullyInitialize()

            callbackManager = CallbackManager.Factory.create()

            accessTokenTracker = object : AccessTokenTracker() {
                override fun onCurrentAccessTokenChanged(oldAccessToken: AccessToken, currentAccessToken: AccessToken) {
                    // Makes the new token current and refreshes the stored public_profile flag
                    // from its permissions.
                    AccessToken.setCurrentAccessToken(currentAccessToken)
                    syncPermissions(currentAccessToken)
                }
            }

            profileTracker = object : ProfileTracker() {
                override fun onCurrentProfileChanged(oldProfile: Profile, currentProfile: Profile?) {
                    val prefs = PrefsGlobal.getInstance()
                    val syncSocialNetworkId = prefs.getString("Sync_social_network_id", null)

                    if (AttendeeApi.getInstance().shouldPromptLogin()) {
                        // The profile is sent only when it is non-null and differs from the old
                        // one, and the stored sync id is either empty or equals fb::: plus this
                        // profile's id. A null sync id matches neither case, so nothing is sent.
                        if (currentProfile != null && currentProfile != oldProfile &&
                                (syncSocialNetworkId != null && syncSocialNetworkId.isEmpty() || syncSocialNetworkId == "fb:::" + currentProfile.id)) {
                            val profileMap = buildProfileMap(currentProfile)
                            AttendeeApi.getInstance().updateProfile(profileMap, null, OnFinishListener { Log.logDebug(TAG, "Updated user profile") })
                        }
                    }
                }
            }

            // Tracking starts at once; logout stops it and login starts it again.
            accessTokenTracker?.startTracking()
            profileTracker?.startTracking()
        } else {
            callbackManager = null
            accessTokenTracker = null
            profileTracker = null
        }
    }

    /**
     * A token that exists but has expired counts as logged out.
     */
    fun isLoggedIn(): Boolean {
        val accessToken = AccessToken.getCurrentAccessToken()
        return accessToken != null && !accessToken.isExpired
    }

    /**
     * The trackers stop before logOut, so the token and profile changes it makes do not reach
     * syncPermissions or AttendeeApi. An uninitialized SDK is only logged.
     */
    fun logout() {
        accessTokenTracker?.stopTracking()
        profileTracker?.stopTracking()
        try {
            LoginManager.getInstance().logOut()
        } catch (e: FacebookSdkNotInitializedException) {
            Log.logTaggedMessage(TAG, e.message)
        }

    }

    @Throws(FacebookLoginRequiredException::class)
    fun shareApp() {
        // When no share URL is configured, the app's own Play Store listing is shared. The title
        // and description go through placeholder expansion.
        var shareLink = INFO.shareUrl()
        if (shareLink.isEmpty()) {
            val context = Controller.getAppContext()
            shareLink = "https://play.google.com/store/apps/details?id=" + context.packageName
        }
        val caption = ShareUtil.expandPlaceholders(INFO.shareDescription())
        share(ShareUtil.expandPlaceholders(INFO.shareTitle()), shareLink, caption, DataObject.getAppIconUrl(Controller.getAppContext()))
    }

    /**
     * The listener gets true on success, null on cancel and false on error. The callback is driven
     * by results passed to callbackManager, as onActivityResult does.
     */
    fun login(activity: Activity?, listener: OnFinishListener?) {
        accessTokenTracker?.startTracking()
        profileTracker?.startTracking()
        LoginManager.getInstance().registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
            override fun onSuccess(loginResult: LoginResult) {
                val accessToken = loginResult.accessToken
                AccessToken.setCurrentAccessToken(accessToken)
                syncPermissions(accessToken)
                listener?.onFinish(true)
            }

            override fun onCancel() {
                listener?.onFinish(null)
            }

            override fun onError(error: FacebookException) {
                Log.logMessage(TAG, error.toString())
                listener?.onFinish(false)
            }
        })

        // With an activity, the dialog starts in that activity's task. Without one, it starts from
        // the application context, which Android allows only with FLAG_ACTIVITY_NEW_TASK.
        if (activity != null) {
            val intent = with(Controller.getAppContext()) {
                Intent(this, FacebookDialogActivity::class.java).apply {
                    action = "login"
                }
            }
            activity.startActivity(intent)
        } else {
            val intent = with(Controller.getAppContext()) {
                Intent(this, FacebookDialogActivity::class.java).apply {
                    action = "login"
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                }
            }
            Controller.getAppContext().startActivity(intent)
        }
    }

    /**
     * Granted public_profile sets the flag to true and declined sets it to false. The declined
     * loop runs second, so it wins if both lists hold the permission. If neither does, the flag is
     * left unchanged.
     */
    private fun syncPermissions(accessToken: AccessToken) {
        val permissions = accessToken.permissions
        val preferences = Sync.getExternalPrefs()
        for (permission in permissions) {
            if ("public_profile" == permission) {
                preferences.putBoolean("fb:::public_profile", true)
            }
        }
        for (permission in accessToken.declinedPermissions) {
            if ("public_profile" == permission) {
                preferences.putBoolean("fb:::public_profile", false)
            }
        }
    }

    @Throws(FacebookLoginRequiredException::class)
    fun fetchSocialProfile(listener: OnSocialNetworkProfileListener) {
        requireLogin()
        // The flag defaults to false, so without a recorded grant the denial message is reported.
        if (Sync.getExternalPrefs().getBoolean("fb:::public_profile", false)) {
            // The profile is read right after the fetch is requested, so the result is whatever
            // profile the SDK holds at that moment. A null profile reports failure with no
            // message.
            Profile.fetchProfileForCurrentAccessToken()
            val currentProfile = Profile.getCurrentProfile()
            if (currentProfile != null) {
                listener.onProfileFetched(buildProfileMap(currentProfile))
            } else {
                listener.onProfileFetchFailed(null)
            }
        } else {
            listener.onProfileFetchFailed(SEMANTICS.facebookPublicProfileDeniedMessage())
        }
    }

    /**
     * Produces the map sent to AttendeeApi.updateProfile and onProfileFetched; the small picture
     * uses thumbSize and the big one uses detailSize.
     */
    private fun buildProfileMap(currentProfile: Profile): Map<String, String> {
        val profileMap = HashMap<String, String>()
        profileMap["first_name"] = currentProfile.firstName
        profileMap["last_name"] = currentProfile.lastName
        profileMap["picture_url"] = currentProfile.getProfilePictureUri(thumbSize, thumbSize).toString()
        profileMap["picture_big_url"] = currentProfile.getProfilePictureUri(detailSize, detailSize).toString()
        profileMap["link"] = currentProfile.linkUri.toString()
        return profileMap
    }

    /**
     * On success, the pair holds the small picture URL first and the large one second. A null
     * profile gives false and a null pair.
     */
    @Throws(FacebookLoginRequiredException::class)
    fun fetchProfilePictures(listener: OnFinishResultListener<Pair<String, String>>) {
        requireLogin()
        Profile.fetchProfileForCurrentAccessToken()
        val currentProfile = Profile.getCurrentProfile()
        if (currentProfile != null) {

            val pictureUrl = currentProfile.getProfilePictureUri(thumbSize, thumbSize).toString()
            val pictureBigUrl = currentProfile.getProfilePictureUri(detailSize, detailSize).toString()
            listener.onFinishResult(true, Pair(pictureUrl, pictureBigUrl))
        } else {
            listener.onFinishResult(false, null)
        }
    }

    private fun getDimenSize(dimen: Int): Int {
        val context = Controller.getAppContext()
        return context.resources.getDimensionPixelSize(dimen)
    }

    @Throws(FacebookLoginRequiredException::class)
    fun share(name: String?, link: String?, description: String?, picture: String?) {
        requireLogin()
        // A null link or picture becomes an empty string, and normalizeUrl keeps it empty. The
        // dialog always starts as a new task from the application context.
        val actualLink = normalizeUrl(link ?: "")
        val actualPicture = normalizeUrl(picture ?: "")
        val intent = with(Controller.getAppContext()) {
            Intent(this, FacebookDialogActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                action = "share"
                putExtra("name", name)
                putExtra("description", description)
                putExtra("link", actualLink)
                putExtra("picture", actualPicture)
            }
        }

        Controller.getAppContext().startActivity(intent)
    }

    @Throws(FacebookLoginRequiredException::class)
    fun shareObject(dataObject: DataObject) {
        val context = Controller.getAppContext()
        val builder = SocialStringBuilder(context, dataObject)
        val name = builder.facebookTitle
        val link = builder.facebookLink
        val description = builder.facebookDescription
        val picture = dataObject.getDisplayImageUrl(context)
        // An empty Facebook link falls back to the configured share URL.
        share(name, if (link.isEmpty()) INFO.shareUrl() else link, description, picture)
    }

    private fun normalizeUrl(url: String): String {
        var result = url
        if (result.isNotEmpty() && "http://" == result) {
            result = ""
        }
        return if (result.isNotEmpty() && !result.startsWith("http://") && !result.startsWith("https://")) {
            "http://$result"
        } else result
    }

    fun getCallbackManager(): CallbackManager? {
        return callbackManager
    }

    /**
     * Does nothing when the SDK was not initialized at construction, because callbackManager is
     * then null.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent) {
        callbackManager?.onActivityResult(requestCode, resultCode, intent)
    }

    @Throws(FacebookLoginRequiredException::class)
    private fun requireLogin() {
        if (!isLoggedIn()) {
            throw FacebookLoginRequiredException("Facebook login required")
        }
    }

    companion object {

        private const val TAG = "FacebookApi"
        private lateinit var facebookApiInstance: FacebookApi

        /**
         * Created on the first call and reused afterwards; resources and SDK state are read at
         * that moment.
         */
        @JvmStatic
        fun getInstance(): FacebookApi {
            if (!::facebookApiInstance.isInitialized) {
                facebookApiInstance = FacebookApi()
            }
            return facebookApiInstance
        }
    }
}
