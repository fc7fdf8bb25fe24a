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
    fun isLoading() : Boolean

    /**
     * Any error that has been reported.
     */
    fun getError() : Throwable?

    /**
     * The latest position of the list to scroll to.
     */
    fun getPosition() : Int?

    /**
     * The list of items that should be displayed in the list.
     */
    fun getItems() : List<VM>
}
