/*
 * Invoking a web link action flips isOpening on a copy, so a closed link comes back opening and
 * vice versa; WebLinkTakeOverRender needs isOpening true.
 */
package com.galnevel.ces.actions.domain

import com.galnevel.ces.actions.data.WebLinkActionModel
import com.pritelor.actions.api.ActionInvokeUseCase
import io.reactivex.Observable

/**
 * Web link action use case.
 */
class WebLinkActionUseCase : ActionInvokeUseCase<WebLinkActionModel> {

    override fun invoke(action: WebLinkActionModel): Observable<WebLinkActionModel> =
        Observable.just(action.copy(isOpening = !action.isOpening))
}
