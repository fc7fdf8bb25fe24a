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
}
