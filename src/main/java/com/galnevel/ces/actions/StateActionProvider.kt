/*
 * Supplies the state action type to the actions framework. It pairs a StateActionSource over the
 * shared CesSessionDataSource with a view adapter and one use case, and has no take-over render.
 */
package com.galnevel.ces.actions

import android.content.Context

import com.galnevel.ces.actions.data.CesSessionDataSource
import com.galnevel.ces.actions.data.StateActionModel
import com.galnevel.ces.actions.data.StateActionSource
import com.galnevel.ces.actions.domain.StateActionUseCase
import com.galnevel.ces.actions.view.StateActionViewAdapter
import com.pritelor.actions.api.ActionProvider
import com.pritelor.actions.api.ActionTakeOverRender

class StateActionProvider(private val context: Context,
                          private val cesSessionDataSource: CesSessionDataSource) : ActionProvider<StateActionModel> {

    private val useCase = StateActionUseCase()
    /**
     * The source and the view adapter are built only on the first read of actionSource or
     * actionViewAdapter, and are reused after that.
     */
    private val actionSourceLazy = lazy { StateActionSource(cesSessionDataSource) }

    override val type = StateActionType

    override val actionSource: StateActionSource
        get() = actionSourceLazy.value

    override val actionViewAdapter: StateActionViewAdapter
        get() = actionViewAdapterLazy.value

    override val takeOverRender: ActionTakeOverRender<StateActionModel>? = null

    private val actionViewAdapterLazy = lazy { StateActionViewAdapter(context) }

    /**
     * Every read returns the same use case, which was made at construction.
     */
    override val invokeUseCase: StateActionUseCase
        get() = useCase
}
