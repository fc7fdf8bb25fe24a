/*
 * Starts a background recommendation sync. It takes the sync use case from the app component and
 * runs it on the IO scheduler with a new LoginInteractor. The outcome is only logged, and each
 * cause inside a CompositeException is logged on its own line.
 */
package com.pritelor.library.feature.recommendations.app

import android.annotation.SuppressLint
import com.pritelor.core.model.Product
import com.pritelor.library.feature.recommendations.app.domain.LoginInteractor
import com.selbero.azimov.util.Log
import io.reactivex.exceptions.CompositeException
import io.reactivex.schedulers.Schedulers

class RecommendationSyncHelper {
	/**
	 * The subscription returned by subscribe is not kept, so callers get no completion or error
	 * signal from this method.
	 */
	@SuppressLint("CheckResult")
	fun syncRecommendations() {
		Product.getInstance()
			.getAppComponent(RecommendationsAppComponent::class.java)
			.syncRecommendationsUseCase
			.syncRecommendations(LoginInteractor())
			.subscribeOn(Schedulers.io())
			.observeOn(Schedulers.io())
			.subscribe({ Log.verbose("RecommendationSyncHelper", "syncRecommendations: SUCCESS") },
				{ throwable: Throwable ->
					Log.verbose("RecommendationSyncHelper", "syncRecommendations: ERROR: $throwable")
					// Log every wrapped exception on its own line
					if (throwable is CompositeException) {
						throwable.exceptions.forEachIndexed { index, it ->
							Log.verbose("RecommendationSyncHelper", "    exception $index: $it")
						}
					}
				})
	}
}
