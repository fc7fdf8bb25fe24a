package com.pritelor.library.feature.recommendations.app.data.remote

/**
 * Error of a recommendations API call; the message is the API's own, and may be null.
 */
class RecommendationApiException(message: String?) : RuntimeException(message)
