package com.pritelor.push.service

/**
 * Interface for PushService
 */
interface PushService {

    /**
     * True if this service is running (you can still check if user is opted out even if this returns false)
     */
    val isRunning: Boolean;

    /**
     * Start Rich Push service
     */
    fun start();

    /**
     * Change to whether push service is enabled or disabled
     */
    fun setEnabled(isEnabled: Boolean);

    /**
     * True if the service runs and the user has push notifications enabled
     */
    fun isEnabled(): Boolean

    /**
     * Returns the sender id configured for this service
     */
    val senderId: String?;


    /**
     * True if user has opted-in to push notifications
     */
    var isOptedIn: Boolean

    /**
     * The application key associated with this service
     */
    val appKey: String;

    /**
     * The address the push provider sends to this device under, and the key it is sent to the server with
     */
    val pushToken: String?

    val pushTokenKey: String

    /**
     * The device's registration id with the messaging service, and the key it is sent to the server with
     */
    val pushId: String?

    val pushIdKey: String

    /**
     * Whether location-based push may use the device's location
     */
    var isLocationEnabled: Boolean
}
