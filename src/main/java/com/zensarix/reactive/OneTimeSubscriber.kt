package com.zensarix.reactive

/**
 * A subscriber that Subject drops after its next emit.
 */
interface OneTimeSubscriber<in T> : Subscriber<T>
