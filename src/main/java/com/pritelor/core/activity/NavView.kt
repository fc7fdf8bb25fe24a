/*
 * The presenter hands each complete navigation state to render.
 */
package com.pritelor.core.activity

import com.pritelor.core.interfaces.IMvpView

interface NavView : IMvpView {
    fun render(viewState: NavViewState)
}
