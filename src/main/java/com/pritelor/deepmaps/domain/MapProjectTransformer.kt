/*
 * Builds a MapProject from a MapRegion's tiles URL. The query string is removed to form the base
 * URL, and the customer, project, creation date and live flag are read from its query parameters.
 */
package com.pritelor.deepmaps.domain

import android.net.Uri

import com.pritelor.deepmaps.data.MapRegion
import com.pritelor.deepmaps.data.MapTimeParser

class MapProjectTransformer(private val timeParser: MapTimeParser = MapTimeParser()) {

    fun toMapProject(mapRegion: MapRegion): MapProject {
        val uri = Uri.parse(mapRegion.tilesUrl)

        // Rebuilds the URL from scheme, authority and path only, so the query and any fragment are
        // dropped.
        val url = Uri.Builder()
                .scheme(uri.scheme)
                .encodedAuthority(uri.encodedAuthority)
                .path(uri.path)
                .build().toString()

        val customerName = uri.getQueryParameter("customer_name")
        val projectName = uri.getQueryParameter("project_name")
        val creationDateStr = uri.getQueryParameter("creation_date")
        val creationDate = if (!creationDateStr.isNullOrEmpty()) {
            timeParser.parse(creationDateStr!!)
        } else {
            null
        }

        // If the live parameter is absent, it defaults to true.
        val isLive = uri.getBooleanQueryParameter("live", true)

        // A missing customer_name or project_name rejects the region, but an empty value is
        // accepted.
        if (customerName == null || projectName == null) {
            throw IllegalArgumentException("Invalid MapRegion")
        }

        return MapProject(url, customerName, projectName, creationDate, isLive)
    }

}
