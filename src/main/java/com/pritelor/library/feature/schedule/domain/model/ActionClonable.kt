package com.pritelor.library.feature.schedule.domain.model

import com.pritelor.actions.api.ActionModel
import com.pritelor.actions.api.ActionType

/**
 * Defines a model that implements a constructor that allows for the copying of an object and the setting of
 * a list of actions to that object
 */
interface ActionClonable {
  /**
   * The actions on this object
   */
  val actions: Map<ActionType, ActionModel>?

  /**
   * Clone this object with the list of actions
   *
   * @param actions The actions list to set
   * @return The mapped object
   */
  fun withActions(actions: Map<ActionType, ActionModel>?): ActionClonable
}
