/*
 * A position to scroll to and whether the scroll is smooth.
 */
package com.pritelor.library.feature.schedule.view.model.position

data class PositionUpdate<P : PositionViewModel>(
    val position: P,
    val smoothScroll: Boolean
)
