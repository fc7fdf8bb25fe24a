package com.pritelor.mvi.model

/**
 * State of a list.
 *
 * @param VM the data class items in the list.
 */
interface MviListState<VM: Any> : MviState {

    /**
     * Whether content is currently loading.
     */
    val loading: Boolean

    /**
     * Any error that has been reported.
     */
    val error: Throwable?

    /**
     * The latest position of the list to scroll to.
     */
    val position: Int?

    /**
     * The list of items that should be displayed in the list.
     */
    val data: List<VM>
}
