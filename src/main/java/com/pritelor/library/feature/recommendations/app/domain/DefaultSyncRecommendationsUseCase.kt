/*
 * Fetches recommendations from the remote repository for each configured sync entry, but only when
 * the user is logged in. A false login result is filtered out, so the returned Completable then
 * completes without making any request.
 */
package com.pritelor.library.feature.recommendations.app.domain

import com.pritelor.library.feature.recommendations.app.RecommendationsConfig
import com.pritelor.library.feature.recommendations.app.data.RecommendationObjectType
import com.pritelor.library.feature.recommendations.app.data.RecommendationsRepository
import io.reactivex.Completable

class DefaultSyncRecommendationsUseCase(
    private val config: RecommendationsConfig,
    private val repository: RecommendationsRepository
) : SyncRecommendationsUseCase {

    override fun syncRecommendations(loginInteractor: LoginInteractor): Completable {
        return loginInteractor.isLogged()
            .filter { it }
            .flatMapCompletable {
                val requests = config.syncDtos.map {
                    Completable.fromObservable(
                        repository.getRecommendationsRemote(
                            it.source,
                            listOf(RecommendationObjectType(it.type, it.subtype))
                        )
                    )
                }
                // merge subscribes to all requests at once and fails as soon as any one of them
                // fails; an empty config completes immediately.
                Completable.merge(requests)
            }
    }
}
