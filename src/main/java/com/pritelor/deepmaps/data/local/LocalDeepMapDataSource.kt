/*
 * Declares the lookup of a locally installed map for a project, delivered as a Single.
 */
package com.pritelor.deepmaps.data.local

import com.pritelor.deepmaps.data.DeepMapResult
import com.pritelor.deepmaps.domain.MapProject

import io.reactivex.Single

interface LocalDeepMapDataSource {

    fun getDeepMap(mapProject: MapProject): Single<DeepMapResult>

}
