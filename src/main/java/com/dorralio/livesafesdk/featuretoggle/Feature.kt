/*
 * One feature's id and name as parsed from a feature-toggle response.
 */
package com.dorralio.livesafesdk.featuretoggle

data class Feature (
    val id: String = "",
    val name: String = ""
)
