/*
 * Defines a single-callback subscriber type, with a factory that wraps a lambda into one.
 */
package com.zensarix.reactive

interface Subscriber<in T> {
    fun onValue(value: T)

    companion object {
        fun <T> using(onChange: (T) -> Unit): Subscriber<T> {
            return object : Subscriber<T> {
                override fun onValue(value: T) {
                    onChange(value)
                }
            }
        }
    }
}
