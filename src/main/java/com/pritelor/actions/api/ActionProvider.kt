package com.pritelor.actions.api

/**
 * A provider of actions. Actions of any other kind will not fit as subclass of this class.
 */
interface ActionProvider<T : ActionModel> {
    /**
     * The [ActionViewAdapter] that will translate the model to a view definition
     */
    val actionViewAdapter: ActionViewAdapter<T>

    /**
     * The [ActionTakeOverRender] for specific actions
     */
    val takeOverRender: ActionTakeOverRender<T>?

    /**
     * The [ActionInvokeUseCase] for this action
     */
    val invokeUseCase: ActionInvokeUseCase<T>

    /**
     * The source that can retrieve this action
     */
    val actionSource: ActionSource<T>

    /**
     * The type of action that the models of this type provide.
     */
    val type: ActionType
}
