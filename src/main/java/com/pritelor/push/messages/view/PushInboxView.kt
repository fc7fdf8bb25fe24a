package com.pritelor.push.messages.view

import com.pritelor.core.interfaces.IMvpView

/**
 * The push inbox screen.
 */
interface PushInboxView : IMvpView
