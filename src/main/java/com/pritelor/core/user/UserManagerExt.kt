package com.pritelor.core.user

/**
 * Attempt to get the current [EventbaseAccount] from [UserManager.user]
 */
val UserManager.currentEventBaseAccount: EventbaseAccount?
  get() = user?.accounts?.mapNotNull { it as? EventbaseAccount }?.firstOrNull()
