package com.pritelor.core.http

import android.net.Uri

import java.net.HttpURLConnection

/**
 * Implemented to attach pinning to a connection created for resource.
 */
interface SSLPinner {

    /**
     * Use this method to apply SSL pinning.
     * @param connection The connection object to apply the pinning on
     * @param resource The URI/URL used to initialise the connection.
     */

    fun applyPinning(connection: HttpURLConnection, resource: Uri)
}
