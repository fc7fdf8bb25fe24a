/*
 * Message data that carries no content: deserialize ignores its input, and every instance equals
 * every other and shares one class-based hash code.
 */
package com.pritelor.library.feature.bot.data

class EmptyBotMessageData() : BotMessageData {

    override fun deserialize(data: String) {}

    override fun serialize(): String  = ""

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is EmptyBotMessageData) return false
        return true
    }

    override fun hashCode(): Int  = EmptyBotMessageData::class.java.hashCode()

}
