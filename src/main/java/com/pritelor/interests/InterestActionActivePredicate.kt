/*
 * Marks an interest action as active only when its model is an InterestActionModel whose interest
 * status is Interested or Locked.
 */
package com.pritelor.interests

import com.pritelor.actions.api.ActionActivePredicate
import com.pritelor.interests.action.InterestActionType
import com.pritelor.interests.action.data.InterestActionModel
import com.pritelor.interests.feature.data.InterestStatus

object InterestActionActivePredicate : ActionActivePredicate(InterestActionType, {
    it is InterestActionModel && it.interest.status in arrayOf(InterestStatus.Interested, InterestStatus.Locked)
})
