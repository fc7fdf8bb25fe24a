/*
 * Contract for loading a DeepMap for a MapProject, either the latest available or the one matching
 * its creation date.
 */
package com.pritelor.deepmaps.data.remote

import com.pritelor.deepmaps.data.DeepMapResult
import com.pritelor.deepmaps.domain.MapProject

import io.reactivex.Single

interface RemoteDeepMapDataSource {
    fun getLatestMap(mapProject: MapProject): Single<DeepMapResult>
    fun findMatchingMap(mapProject: MapProject): Single<DeepMapResult>
}
