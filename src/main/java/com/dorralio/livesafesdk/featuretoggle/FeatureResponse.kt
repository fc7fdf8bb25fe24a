/*
 * Wraps the feature list returned by the organization toggle service.
 */
package com.dorralio.livesafesdk.featuretoggle

data class FeatureResponse (
    val features: List<Feature> = arrayListOf()
)
