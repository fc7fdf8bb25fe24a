/*
 * Supplies the weblink action type to the actions framework. It combines a WebLinkActionSource
 * over the shared CesSessionDataSource with a view adapter, a take-over render and a use case. The
 * source and the adapter are created on first read and then reused.
 */
package com.galnevel.ces.actions

import android.content.Context

import com.galnevel.ces.actions.data.CesSessionDataSource
import com.galnevel.ces.actions.data.WebLinkActionModel
import com.galnevel.ces.actions.data.WebLinkActionSource
import com.galnevel.ces.actions.domain.WebLinkActionUseCase
import com.galnevel.ces.actions.view.WebLinkActionViewAdapter
import com.galnevel.ces.actions.view.WebLinkTakeOverRender
import com.pritelor.actions.api.ActionInvokeUseCase
import com.pritelor.actions.api.ActionProvider
import com.pritelor.actions.api.ActionSource
import com.pritelor.actions.api.ActionTakeOverRender
import com.pritelor.actions.api.ActionType
import com.pritelor.actions.api.ActionViewAdapter

class WebLinkActionProvider(private val context: Context,
                            private val cesSessionDataSource: CesSessionDataSource) : ActionProvider<WebLinkActionModel> {

    private val actionSourceLazy = lazy { WebLinkActionSource(cesSessionDataSource) }
    /**
     * Unlike the source and the adapter, the take-over render is created eagerly when the provider
     * is constructed.
     */
    override val takeOverRender: ActionTakeOverRender<WebLinkActionModel> = WebLinkTakeOverRender()
    private val actionViewAdapterLazy = lazy { WebLinkActionViewAdapter(context) }

    override val type: ActionType = WebLinkActionType

    override val actionSource: ActionSource<WebLinkActionModel>
        get() = actionSourceLazy.value

    override val actionViewAdapter: ActionViewAdapter<WebLinkActionModel>
        get() = actionViewAdapterLazy.value

    /**
     * Each read builds a new WebLinkActionUseCase, so callers never share one instance.
     */
    override val invokeUseCase: ActionInvokeUseCase<WebLinkActionModel>
        get() = WebLinkActionUseCase()
}
