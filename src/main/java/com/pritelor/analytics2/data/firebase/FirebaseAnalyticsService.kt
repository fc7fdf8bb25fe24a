/*
 * Forwards analytics calls to a Firebase wrapper, turning events, screens, groups and user
 * identity into flattened, sanitized and length-capped string properties. start creates the
 * wrapper only when the config enables analytics, and while the wrapper is null no tracking call
 * reaches Firebase. start also compares the stored build with the current one to log an install or
 * update event. identify passes user data on only when user tracking is enabled and the component
 * config is not anonymous.
 */
package com.pritelor.analytics2.data.firebase

import android.os.Bundle
import com.pritelor.analytics2.AnalyticsComponent
import com.pritelor.analytics2.data.AnalyticsService
import com.pritelor.analytics2.data.Event
import com.pritelor.analytics2.data.Group
import com.pritelor.analytics2.data.Screen
import com.pritelor.analytics2.data.getAppInfoTraits
import com.pritelor.analytics2.data.getExternalIdTraits
import com.pritelor.analytics2.data.getIdentifyTraits
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.user.User
import com.selbero.azimov.util.Log

internal open class FirebaseAnalyticsService(
    private val provider: () -> FirebaseAnalyticsWrapper,
    private val initialConfig: FirebaseConfig,
    private val appInfoProvider: AppInfoProvider,
    private val analyticsComponent: AnalyticsComponent
) : AnalyticsService {

    /**
     * Compared against the raw event name in logEvent, before sanitizing, so matching events never
     * reach the wrapper.
     */
    private val ignoredEvents = setOf(
        "favorite_toggle.v1"
    )

    /**
     * Holds "<clusterGroup>:::<userId>" for a kept user and an empty string otherwise; it is null
     * only before the first identify or reset.
     */
    private var userKey: String? = null

    /**
     * Null until start runs with analytics enabled, and null again after a start with it disabled.
     */
    @get:Synchronized
    var wrapper: FirebaseAnalyticsWrapper? = null
        private set

    /**
     * A stored build of -1 (never stored) logs an install, a different build logs an update with
     * the previous values, and an equal build logs nothing. Example: stored 41 and current 42 give
     * Application Updated with previous_build 41.
     */
    private fun trackAppInstallOrUpdate() {

        // Track installation
        val appInfo = appInfoProvider.appInfo

        val appVersion = appInfo.appName
        val appVersionCode = appInfo.build

        val preference = initialConfig.preference

        val storedVersion = preference.getString(PREF_VERSION, "")
        val storedVersionCode = preference.getInt(PREF_BUILD, -1)

        if (storedVersionCode == -1) {
            this.logEvent(
                "Application Installed", mutableMapOf(
                    "version" to appVersion,
                    "build" to appVersionCode
                )
            )
        } else if (appVersionCode != storedVersionCode) {
            this.logEvent(
                "Application Updated", mutableMapOf(
                    "version" to appVersion,
                    "build" to appVersionCode,
                    "previous_version" to storedVersion,
                    "previous_build" to storedVersionCode
                )
            )
        }

        // Store the current version and build so we can detect the next update
        preference.putString(PREF_VERSION, appVersion)
        // Stored after logging, so the next start compares against this build and an install is
        // logged only once.
        preference.putInt(PREF_BUILD, appVersionCode)
    }

    override fun start() {
        // The provider is invoked only when enabled, so no wrapper is created otherwise.
        this.wrapper = if (initialConfig.isEnabled) provider.invoke() else null
        wrapper?.let {
            it.setCollectionEnabled(true)
            // Runs after the wrapper is assigned because logEvent does nothing while it is null.
            this.trackAppInstallOrUpdate()
        }
    }

    /**
     * Only disables collection and keeps the wrapper, so later calls still reach it.
     */
    override fun stop() {
        wrapper?.let {
            it.setCollectionEnabled(false)
        }
    }

    @Synchronized
    override fun reset() {
        // Sets the key to an empty string locally; Firebase sees the change only at the next
        // identify.
        this.updateUserKey(null)
    }

    private fun filterUser(user: User?): User? {
        // A null result is treated by identify as having no user, which blanks the personal
        // properties.
        return if (initialConfig.isUserTrackingEnabled && !analyticsComponent.config.isAnonymous) {
            user
        } else {
            null
        }
    }

    private fun updateUserKey(user: User?) {
        val appInfo = appInfoProvider.appInfo

        // Example: clusterGroup "eu" and userId "7" give "eu:::7"; a null user gives "".
        userKey = user?.let {
            appInfo.clusterGroup + ":::" + it.userId
        } ?: ""
    }

    @Synchronized
    override fun identify(user: User?) {
        wrapper?.let { wrapper ->

            this.updateUserKey(filterUser(user))
            wrapper.setUserId(userKey)

            // With no kept user, these properties are blanked so values from a previous user do
            // not linger.
            if (userKey.isNullOrEmpty()) {
                wrapper.setUserProperty("rawEbId", "")
                wrapper.setUserProperty("firstName", "")
                wrapper.setUserProperty("lastName", "")
                wrapper.setUserProperty("email", "")
            }

            val traits = mutableMapOf<String, Any?>()

            traits.putAll(getIdentifyTraits(filterUser(user)))
            traits["externalIds"] = getExternalIdTraits(filterUser(user))
            // appInfo is a nested map, so setProperties flattens it into appInfo_<key> properties.
            traits["appInfo"] = getAppInfoTraits(appInfoProvider.appInfo, analyticsComponent.config)

            this.setProperties(wrapper, traits)
        }
    }

    override fun alias(user: User) {
        // Alias is skipped
    }

    override fun trackGroup(group: Group?) {
        // Groups are gated by the user-tracking flag alone.
        if (!initialConfig.isUserTrackingEnabled) {
            return
        }
        group?.let { group ->
            wrapper?.let { wrapper ->

                wrapper.setUserProperty("group_id", group.id)

                val traits = group.traits
                this.setProperties(wrapper, traits)
            }
        }
    }

    override fun trackEvent(event: Event) {

        // Copying keeps the event's own map unchanged; an event property named appInfo is
        // overwritten below.
        val properties = mutableMapOf<String, Any?>()
        properties.putAll(event.properties)

        properties["appInfo"] =
            getAppInfoTraits(appInfoProvider.appInfo, analyticsComponent.config)

        this.logEvent(event.name, properties)
    }

    override fun trackScreen(screen: Screen) {

        // The screen is set only while the activity is still referenced and the wrapper exists,
        // with both names cut to 36 characters.
        screen.weakActivity.get()?.let { activity ->
            wrapper?.let { wrapper ->
                wrapper.setCurrentScreen(
                    activity,
                    truncate(screen.title.orEmpty(), 36),
                    truncate(screen.name, 36)
                )
            }
        }

        val properties = mutableMapOf<String, Any?>(
            "type" to screen.name,
            "title" to screen.title,
            "path" to screen.path,
            "category" to screen.category,
            "traits" to screen.traits
        )

        // Logged even when the activity has already been collected.
        this.logEvent("screen.v1", properties)

        // Details screens get a second event that reuses and extends the same properties map.
        if ("details" == screen.category) {
            this.trackDetailsScreen(screen, properties)
        }
    }

    private fun trackDetailsScreen(screen: Screen, properties: MutableMap<String, Any?>) {

        var name = screen.name

        // Example: a path starting with /index gives "entity details.v1", which sanitizeName turns
        // into entity_details_v1.
        if (screen.path.startsWith("/index")) {
            name = "entity details"
        }

        val eventName = "$name.v1"

        // Example: type "article" and a null title give "article: null".
        properties["typeAndTitle"] = "${properties["type"]}: ${properties["title"]}"

        this.logEvent(eventName, properties)
    }

    private fun setProperties(wrapper: FirebaseAnalyticsWrapper, map: Map<String, Any?>) {
        // User properties use 24-character keys and 36-character values.
        flattenProperties(map.asSequence(), 24, 36).forEach {
            wrapper.setUserProperty(it.key, it.value)
        }
    }

    private fun logEvent(eventName: String, map: Map<String, Any?>) {
        if (ignoredEvents.contains(eventName)) {
            return
        }

        wrapper?.let { wrapper ->
            val name = truncate(eventName.sanitizeName(), 40)
            val bundle = Bundle()
            // Values use 40-character keys and 100-character values; the event name itself is cut
            // to 40.
            flattenProperties(map.asSequence(), 40, 100).forEach {
                // At most 25 entries go into the bundle; later ones in flattened order are warned
                // about and dropped.
                if (bundle.size() < 25) {
                    bundle.putString(it.key, it.value)
                } else {
                    Log.warn(
                        TAG,
                        "Too many event properties, dropping: ${it.key} = ${it.value}"
                    )
                }
            }
            wrapper.logEvent(name, bundle)
        }
    }

    // Nested maps are flattened, their entries keyed as "<parentKey>_<childKey>"
    private fun flattenProperties(
        sequence: Sequence<Map.Entry<String, Any?>>,
        keyLimit: Int,
        valueLimit: Int
    ): Sequence<Map.Entry<String, String>> {

        // Recursion handles any depth, e.g. {a:{b:{c:1}}} gives a_b_c = "1"; a later key that
        // sanitizes or truncates to an existing one overwrites it.
        val map = mutableMapOf<String, String>()

        sequence.forEach { entry ->
            val nestedMap = entry.value as? Map<String, Any?>

            if (nestedMap != null) {
                val prefix = entry.key + "_"
                flattenProperties(nestedMap.asSequence(), keyLimit, valueLimit).forEach {
                    map.putSanitized(prefix + it.key, it.value, keyLimit, valueLimit)
                }
            } else {
                map.putSanitized(entry.key, entry.value, keyLimit, valueLimit)
            }
        }

        return map.asSequence()
    }

    private fun MutableMap<String, String>.putSanitized(
        name: String?,
        value: Any?,
        keyLimit: Int,
        valueLimit: Int
    ) {
        // Null values and null or empty names are skipped, so nulls never reach Firebase as text
        // and sanitizeName never sees an empty name.
        if (name.isNullOrEmpty() || value == null) {
            return
        }

        // Example: key "first-name" with value 123 becomes "first_name" = "123".
        this[truncate(name.sanitizeName(), keyLimit)] = truncate(value.toString(), valueLimit)
    }

    private fun String.sanitizeName(): String {
        val sanitized = this.replace("[^A-Za-z0-9_]".toRegex(), "_")
        // A leading non-letter gets an x prefix, e.g. "1st" becomes "x1st" and "_id" becomes
        // "x_id".
        return if (sanitized[0].isLetter()) sanitized else "x$sanitized"
    }

    private fun truncate(value: String, maxLength: Int): String {
        // Keeps the first maxLength characters and warns with both values; e.g. a 45-character
        // name with limit 40 keeps 40.
        if (value.length > maxLength) {

            val trunc = value.substring(0, maxLength)

            Log.warn(TAG, "value to long: $value truncated to $trunc")

            return trunc

        } else {
            return value
        }
    }

    companion object {
        private const val TAG = "FirebaseAnalyticsService"

        /**
         * Version and build are stored under keys sharing this prefix.
         */
        private const val PREF_TOKEN = "com.pritelor.analytics2.data.firebase"
        private const val PREF_VERSION = "$PREF_TOKEN.version"
        private const val PREF_BUILD = "$PREF_TOKEN.build"
    }
}
