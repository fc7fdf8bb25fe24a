/*
 * Loads a project's deep map and picks the source by whether the project has a creation date.
 * Error signals from the final source become Error results instead of failing the Single.
 */
package com.pritelor.deepmaps.data

import com.pritelor.deepmaps.data.local.LocalDeepMapDataSource
import com.pritelor.deepmaps.data.remote.RemoteDeepMapDataSource
import com.pritelor.deepmaps.domain.MapProject
import io.reactivex.Single

internal class DefaultDeepMapRepository(
    private val localDeepMapDataSource: LocalDeepMapDataSource,
    private val remoteDeepMapDataSource: RemoteDeepMapDataSource
) : DeepMapRepository {

    override fun getDeepMap(mapProject: MapProject): Single<DeepMapResult> = when {
        // With no creation date, the local store is skipped and the latest remote map is
        // requested.
        mapProject.creationDate == null ->
            remoteDeepMapDataSource.getLatestMap(mapProject)
                .onErrorResumeNext { Single.just(DeepMapResult.Error(it)) }
        else ->
            localDeepMapDataSource.getDeepMap(mapProject)
                .onErrorResumeNext {
                    // Only an error signal from the local source triggers this remote match. A
                    // DeepMapResult.Error emitted as a normal value by the local source passes
                    // through without a retry.
                    remoteDeepMapDataSource.findMatchingMap(mapProject)
                        .onErrorResumeNext { error -> Single.just(DeepMapResult.Error(error)) }
                }
    }

}
