/*
 * Contract to sync recommendations, given a LoginInteractor that checks the login.
 */
package com.pritelor.library.feature.recommendations.app.domain

import io.reactivex.Completable

interface SyncRecommendationsUseCase {
    fun syncRecommendations(loginInteractor: LoginInteractor): Completable
}
