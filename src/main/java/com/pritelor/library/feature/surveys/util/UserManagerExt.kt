package com.pritelor.library.feature.surveys.util

import com.pritelor.core.user.EventbaseAccount
import com.pritelor.core.user.UserManager

/**
 * Null without a current user, accounts or an EventbaseAccount.
 */
fun UserManager.currentEventBaseAccount() = user
  ?.accounts
  ?.filterIsInstance<EventbaseAccount>()
  ?.firstOrNull()
