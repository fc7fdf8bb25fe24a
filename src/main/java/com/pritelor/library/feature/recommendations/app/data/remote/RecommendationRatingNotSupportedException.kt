/*
 * Unchecked exception type that carries no message and no cause.
 */
package com.pritelor.library.feature.recommendations.app.data.remote

class RecommendationRatingNotSupportedException : RuntimeException()
