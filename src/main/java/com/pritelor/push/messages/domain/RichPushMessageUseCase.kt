package com.pritelor.push.messages.domain

/**
 * Marks the use cases of the rich-message inbox.
 */
interface RichPushMessageUseCase
