/*
 * Defines the shared object type that tags sponsorship item identifiers.
 */
package com.pritelor.library.feature.sponsorship.domain

import com.pritelor.core.model.ObjectType

val objectType = ObjectType("sponsorship")
