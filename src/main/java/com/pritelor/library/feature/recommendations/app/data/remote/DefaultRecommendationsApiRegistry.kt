/*
 * Maps source keys to RecommendationsApi instances and turns an API's callback-based fetch into an
 * RxJava Maybe. If no API is found, or the API refuses the requested types, the Maybe completes
 * empty instead of failing.
 */
package com.pritelor.library.feature.recommendations.app.data.remote

import com.pritelor.library.feature.recommendations.app.data.RecommendationObjectType
import io.reactivex.Maybe
import java.util.HashMap
import java.util.concurrent.TimeUnit

class DefaultRecommendationsApiRegistry : RecommendationsApiRegistry {
  private val apisBySource: MutableMap<String, RecommendationsApi<*>> = HashMap()

  override fun register(source: String, api: RecommendationsApi<*>) {
    // The first registration for a source wins; later calls with the same key are silently
    // ignored.
    if (!apisBySource.containsKey(source)) {
      apisBySource[source] = api
    }
  }

  override fun getApi(source: String): RecommendationsApi<*>? {
    return apisBySource[source]
  }

  override fun getRecommendations(source: String, types: List<RecommendationObjectType>?): Maybe<List<ApiRecommendation>> {
    // Deferred so the API lookup happens on each subscription; the timeout fails the Maybe with a
    // TimeoutException if no callback arrives within 30 seconds.
    return Maybe.defer {
      Maybe.create<List<ApiRecommendation>> { emitter ->
        val api = getApi(source)
        if (api != null && api.canRequest(types)) {
          api.fetchRecommendations(types,
                                   object : RecommendationsApi.Callback {
                                     override fun onSuccess(recommendations: List<ApiRecommendation>?) {
                                       // Callbacks that arrive after disposal, such as after the
                                       // timeout fired, are dropped; a null list is emitted as an
                                       // empty one.
                                       if (!emitter.isDisposed) {
                                         emitter.onSuccess(recommendations.orEmpty())
                                       }
                                     }

                                     override fun onError(message: String?) {
                                       if (!emitter.isDisposed) {
                                         // The API's error message is wrapped in a
                                         // RecommendationApiException.
                                         emitter.onError(RecommendationApiException(message))
                                       }
                                     }
                                   })
        } else {
          emitter.onComplete()
        }
      }
    }.timeout(30, TimeUnit.SECONDS)
  }
}
