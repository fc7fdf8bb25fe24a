/*
 * Serves recommendation lists from a local store and from a registry of remote APIs. Any item
 * whose objectId is in a string-set preference is left out. Each read uses only the first
 * Preference emission, removes hidden ids, and gathers the rest into one list. getRecommendations
 * emits the local list first, then the remote list, which is also saved to the local store.
 * hideRecommendations adds ids to that same preference set.
 */
package com.pritelor.library.feature.recommendations.app.data

import com.pritelor.library.feature.recommendations.app.data.local.RecommendationsLocalStore
import com.pritelor.library.feature.recommendations.app.data.remote.RecommendationsApiRegistry
import com.selbero.azimov.interfaces.Preference
import io.reactivex.Completable
import io.reactivex.Observable

class DefaultRecommendationsRepository(
	private val recommendationsApiRegistry: RecommendationsApiRegistry,
	private val recommendationsLocalStore: RecommendationsLocalStore,
	private val preference: Observable<Preference>
) : RecommendationsRepository {
	override fun getRecommendationsRemote(
		source: String?,
		objectTypes: List<RecommendationObjectType>
	): Observable<List<Recommendation>> =
		preference
			.firstElement().toObservable()
			.map { it.getStringSet(HIDDEN_RECOMMENDATIONS_PREF, HashSet()) }
			.flatMap { hiddenRecos ->
				(source?.takeIf { !it.isBlank() } ?: API_NAME)
					.let { source ->
						recommendationsApiRegistry
							.getRecommendations(source, objectTypes).toObservable()
							.flatMap { Observable.fromIterable(it) }
							.map {
								// A null serial array becomes an empty list, so recommendationIds
								// is never null.
								Recommendation(
									it.objectId,
									it.objectType,
									it.recommendationType,
									it.recommendationPhrase,
									it.recommendationSerials?.toList() ?: listOf()
								)
							}
							.filter { !hiddenRecos.contains(it.objectId) }
							.share()
							.let { recos ->
								recommendationsLocalStore.saveRecommendations(source, objectTypes, recos)
									.ignoreElements()
									.toObservable<Recommendation>()
									.let {
										// share lets the emitted stream and the store's save use
										// one remote request. mergeDelayError holds an error from
										// either side until both sources finish.
										Observable.mergeDelayError(recos, it)
									}
							}
					}
					.let { toListObservable(it) }
			}

	override fun getRecommendationsLocal(
		source: String?,
		objectTypes: List<RecommendationObjectType>
	): Observable<List<Recommendation>> =
		preference
			.firstElement().toObservable()
			.map { it.getStringSet(HIDDEN_RECOMMENDATIONS_PREF, HashSet()) }
			.flatMap { hiddenRecos ->
				recommendationsLocalStore
					.getRecommendations(source, objectTypes)
					.filter { !hiddenRecos.contains(it.objectId) }
					.let { toListObservable(it) }
			}

	/**
	 * Concat starts the remote read only after the local read ends, so callers get the cached list
	 * and then the fresh one. Because errors are delayed, a local failure still lets the remote
	 * list arrive before the error.
	 */
	override fun getRecommendations(
		source: String?,
		objectTypes: List<RecommendationObjectType>
	): Observable<List<Recommendation>> =
		Observable.concatDelayError(
			listOf(
				getRecommendationsLocal(source, objectTypes),
				getRecommendationsRemote(source, objectTypes)
			))

	override fun hideRecommendations(recommendations: List<Recommendation>): Completable =
		preference.firstElement().flatMapCompletable { pref ->
			var hidden = pref.getStringSet(HIDDEN_RECOMMENDATIONS_PREF, HashSet()).toMutableSet()
			hidden.addAll(recommendations.map { it.objectId })
			pref.putStringSet(HIDDEN_RECOMMENDATIONS_PREF, hidden)
			Completable.complete()
		}

	private fun <T> toListObservable(observable: Observable<T>): Observable<List<T>> =
		observable.toList().toObservable()

	companion object {
		// Stores hidden objectIds; if this key changes, items hidden earlier stop being filtered
		// out.
		private const val HIDDEN_RECOMMENDATIONS_PREF = "deleted_matches"
		private const val API_NAME = "eventbase"
	}
}
