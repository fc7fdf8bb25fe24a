/*
 * Defines the intents the inbox view model handles: a load request and a list position update,
 * each with value equality.
 */
package com.pritelor.push.messages.view.intent

import com.pritelor.mvi.intent.MviIntent

sealed class MviInboxIntent : MviIntent {

    class Load : MviInboxIntent()

    /**
     * Compares by position, so UpdateListPosition(3) equals another UpdateListPosition(3) but not
     * UpdateListPosition(null).
     */
    class UpdateListPosition(val position: Int? = null) : MviInboxIntent() {

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is UpdateListPosition) return false

            if (position != other.position) return false

            return true
        }

        override fun hashCode(): Int {
            return position?.hashCode() ?: 0
        }

        override fun toString(): String {
            return "UpdateListPosition(position=$position)"
        }
    }

    /**
     * Equality is by class alone, so every Load equals every other Load, and hashCode matches that
     * rule.
     */
    override fun equals(other: Any?): Boolean {
        return if (this === other) {
            true
        } else {
            javaClass == other?.javaClass
        }
    }

    override fun hashCode(): Int {
        return javaClass.hashCode()
    }
}
