package com.pritelor.library.feature.filters.view

import android.view.View
import com.pritelor.library.feature.filters.view.semantics.FilterSemantics
import com.pritelor.library.feature.filters.view.theme.FilterTheme
import io.reactivex.Observable

/**
 * One filter row. The fragment calls bind, then setValue with the current value. getStateOutput
 * defaults to null, and the fragment then skips subscribing to state changes.
 */
interface FilterView {

    /**
     * The view.
     * @return the view
     */
    val view: View

    /**
     * Binds the view to an input to listen for and display changes.
     * @param title the title of the view
     * @param theme the theme to apply to the view
     */
    fun bind(title: String,
             semantics: FilterSemantics,
             theme: FilterTheme,
             source: Any,
             state: Any?)

    /**
     * Set the value of the view's input.
     */
    fun setValue(value: Any)

    /**
     * An output of changes to the selection
     * @return an observable output of changes to the selection
     */
    val selectionOutput: io.reactivex.Observable<Any>

    /**
     * An output of changes to the state of the view
     * @return an observable output of changes to the state of the view
     */
    val stateOutput: io.reactivex.Observable<Any>? get() = null
}
