/*
 * Lists four authentication stages a schedule page can carry, from unauthenticated to
 * authenticated.
 */
package com.pritelor.library.feature.schedule.view.model

enum class AuthState {
    NOT_AUTHENTICATED,
    REQUESTED,
    AUTHENTICATING,
    AUTHENTICATED
}
