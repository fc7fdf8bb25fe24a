package com.pritelor.core.theme

/**
 * Themer defines a way of applying the properties of [T] theme on a certain [A] object
 */
interface Themer<A, T> {

    /**
     * Copies the theme properties held in value onto target.
     */
    fun apply(target: A, value: T)
}
