/*
 * Contract for sending a BotQuery and getting its replies back as a Flowable stream.
 */
package com.pritelor.library.feature.bot.data

import io.reactivex.Flowable

interface BotApiService {
    fun query(query: BotQuery) : Flowable<BotApiServiceResponse>
}
