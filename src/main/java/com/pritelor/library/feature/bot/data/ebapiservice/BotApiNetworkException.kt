package com.pritelor.library.feature.bot.data.ebapiservice

/**
 * A [RuntimeException] indicating a API service network error.
 */
class BotApiNetworkException(message: String? = null, reason: Throwable? = null)
    : RuntimeException(message, reason)
