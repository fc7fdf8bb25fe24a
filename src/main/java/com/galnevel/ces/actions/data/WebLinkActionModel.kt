package com.galnevel.ces.actions.data

import com.galnevel.ces.actions.WebLinkActionType
import com.pritelor.actions.api.ActionModel
import com.pritelor.core.model.ObjectIdentifier

/**
 * Model representing a web link action in a CES session.
 */
data class WebLinkActionModel(
    override val identifier: ObjectIdentifier,
    val url: String? = null,
    val isOpening: Boolean = false
) : ActionModel {

    /**
     * Always WebLinkActionType. isOpening starts false and is flipped by WebLinkActionUseCase.
     */
    override val type: WebLinkActionType = WebLinkActionType
}
