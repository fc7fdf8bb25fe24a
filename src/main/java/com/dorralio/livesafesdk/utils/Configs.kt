/*
 * Singleton holder that exposes a fixed build type string through getInstance.
 */
package com.dorralio.livesafesdk.utils

class Configs : Constants() {
    companion object {
        private var configs = Configs()

        @JvmStatic
        fun getInstance(): Configs = configs
    }

    fun getBuildType(): String {
        return "production"
    }
}
