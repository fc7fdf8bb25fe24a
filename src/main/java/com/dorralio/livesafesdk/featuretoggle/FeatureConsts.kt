/*
 * Maps known feature-toggle ids to readable names. FeatureToggle also fills in each of these ids
 * as off when no other value exists for it.
 */
package com.dorralio.livesafesdk.featuretoggle

object FeatureConsts {
    
    const val safedrive = "c39e9d1e-9958-11e7-852a-06783ada4181"
    const val  cardHomeScreen ="8b26f077-a8bf-4e41-8995-c815c98bc9a7"
    const val tipSubmitBypassRegistration = "5f42f535-6ea8-447c-8a97-604f6abc1549"
    /**
     * Filled once by the init block when the object first loads.
     */
    val namepairs = HashMap<String,String>()

    init {
        namepairs[safedrive] = "SafeDrive-v2"
        namepairs[cardHomeScreen] = "Card Home Screen"
        namepairs[tipSubmitBypassRegistration] = "Tip Submit Bypass Registration"
    }

    /**
     * Unknown ids come back unchanged.
     */
    fun lookupPlainTextName(input:String):String {
        return namepairs[input] ?: input
    }

}
