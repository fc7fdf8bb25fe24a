/*
 * Pairs a component with its registration class and optional lazy initializer.
 */
package com.pritelor.core

import kotlin.reflect.KClass

data class ComponentBundle<out T : Component>(
    val kClass: KClass<out T>, val component: T,
    val lazyInitializer: LazyInitializer<@UnsafeVariance T>? = null
)
