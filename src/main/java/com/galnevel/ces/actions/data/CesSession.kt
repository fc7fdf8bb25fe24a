/*
 * One event row: its serial as an identifier, plus two optional links.
 */
package com.galnevel.ces.actions.data

import com.pritelor.core.model.ObjectIdentifier

data class CesSession(val objectIdentifier: ObjectIdentifier,
                      val webLink: String?,
                      val stateImageUrl: String?)
