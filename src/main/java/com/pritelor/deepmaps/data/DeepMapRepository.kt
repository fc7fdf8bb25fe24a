/*
 * Contract for loading a project's deep map as a single asynchronous result.
 */
package com.pritelor.deepmaps.data

import com.pritelor.deepmaps.domain.MapProject
import io.reactivex.Single

interface DeepMapRepository {

    fun getDeepMap(mapProject: MapProject): Single<DeepMapResult>

}
