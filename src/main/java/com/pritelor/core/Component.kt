package com.pritelor.core

/**
 * Base type of the components that a [Module] registers through a [ComponentBundle].
 */
interface Component {
    fun initialize()
}
