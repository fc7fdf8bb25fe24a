/*
 * Lists the SDK features that can be deep-linked, each carrying the string sent to the server and
 * returned by toString. parse maps such a string back, giving null for null or unknown input.
 */
package com.dorralio.livesafesdk.sidekick

enum class Feature(val str: String) {
    ORG_RESOURCES("resources"),
    SAFE_WALK("safewalk"),
    PROFILE("profile"),
    INBOX("inbox");

    override fun toString(): String {
        return str
    }

    companion object {
        fun parse(input: String?) =
                when (input) {
                    PROFILE.toString() -> Feature.PROFILE
                    INBOX.toString() -> Feature.INBOX
                    ORG_RESOURCES.toString() -> Feature.ORG_RESOURCES
                    SAFE_WALK.toString() -> Feature.SAFE_WALK
                    else -> null

                }
    }
}
