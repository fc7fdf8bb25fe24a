package com.pritelor.push.messages.view.model

/**
 * A row of the push inbox.
 */
interface PushInboxViewModel
