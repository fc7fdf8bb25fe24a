/*
 * Identifies state actions to the actions framework by the name "state".
 */
package com.galnevel.ces.actions

import com.pritelor.actions.api.ActionType

object StateActionType : ActionType {
    override val name = "state"
}
