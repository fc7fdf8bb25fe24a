/*
 * Marker interface with no members; adapters declare getMessages themselves.
 */
package com.pritelor.library.feature.bot.domain.message

interface BotMessageAdapter
