/*
 * A singleton action type that always reports the name "interests".
 */
package com.pritelor.interests.action

import com.pritelor.actions.api.ActionType

object InterestActionType: ActionType {

    private var typeName: String = "interests"

    override val name: String
        get() = typeName

}
