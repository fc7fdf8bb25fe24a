/*
 * Plugs the interests feature into the generic actions framework by building its use case, view
 * adapter and model source from the injected InterestsComponent. The view adapter and the source
 * are created once, on first access. The use case is rebuilt on every read. There is no take-over
 * renderer.
 */
package com.pritelor.interests.action

import android.content.Context
import com.pritelor.actions.api.ActionInvokeUseCase
import com.pritelor.actions.api.ActionProvider
import com.pritelor.actions.api.ActionSource
import com.pritelor.actions.api.ActionTakeOverRender
import com.pritelor.actions.api.ActionType
import com.pritelor.actions.api.ActionViewAdapter
import com.pritelor.interests.InterestsComponent
import com.pritelor.interests.action.data.InterestActionModel
import com.pritelor.interests.action.data.InterestActionSource
import com.pritelor.interests.action.domain.InterestActionUseCase
import com.pritelor.interests.action.view.InterestActionViewAdapter

class InterestActionProvider(
    private val context: Context,
    private val interestsComponent: InterestsComponent
) : ActionProvider<InterestActionModel> {

    /**
     * A custom getter, so each read wraps a freshly created interest use case rather than caching
     * one.
     */
    override val invokeUseCase: ActionInvokeUseCase<InterestActionModel>
        get() = InterestActionUseCase(interestsComponent.createInterestUseCase())

    override val actionViewAdapter: ActionViewAdapter<InterestActionModel> by lazy {
        InterestActionViewAdapter(context, interestsComponent.interestActionConfig)
    }

    override val actionSource: ActionSource<InterestActionModel> by lazy {
        InterestActionSource(interestsComponent.createInterestsRepository())
    }

    /**
     * Always null, so no take-over renderer is offered for interest actions.
     */
    override val takeOverRender: ActionTakeOverRender<InterestActionModel>?
        get() = null

    override val type: ActionType
        get() = InterestActionType

}
