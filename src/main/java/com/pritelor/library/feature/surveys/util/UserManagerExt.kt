package com.pritelor.library.feature.surveys.util

import com.pritelor.core.user.EventbaseAccount
import com.pritelor.core.user.UserManager

/**
 * Null without a current user or accounts; first() throws if no account is an EventbaseAccount.
 */
fun UserManager.getCurrentEventbaseAccount() = currentUser
  ?.accounts
  ?.filterIsInstance<EventbaseAccount>()
  ?.first()
