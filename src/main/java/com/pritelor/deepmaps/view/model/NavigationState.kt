package com.pritelor.deepmaps.view.model

/**
 * Stage of a route: choosing start and destination, walking it, or closed.
 */
enum class NavigationState {
    PLANNING, NAVIGATE, CANCEL
}
