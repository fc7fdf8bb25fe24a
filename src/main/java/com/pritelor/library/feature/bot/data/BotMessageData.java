package com.pritelor.library.feature.bot.data;

/**
 * Data holder for {@link BotMessage}s.
 *
 */
public interface BotMessageData {

    /**
     * The result is stored in the data column of bot_message and later passed back to deserialize.
     */
    String serialize();

    void deserialize(final String value);

}
