package com.pritelor.actions.api

import com.pritelor.core.model.ObjectIdentifier

/**
 * Main interface for all action models. Provides base properties from which other information
 * can be derived. Action models are assumed to not have a lifetime of their own, and only act as
 * representations as to how their input data is related to an individual action or task,
 * so implementations are expected to be data classes.
 */
interface ActionModel {
    /**
     * Returns the type of this model. It is used for bookkeeping and view creation and thus cannot be changed in runtime.
     */
    val type: ActionType

    /**
     * Returns a persistent id for this model. May be used to aggregate updates and as a key for grouping.
     */
    val identifier: ObjectIdentifier
}
