/*
 * Holds the key of a bot source, which only package code can construct.
 */
package com.pritelor.library.feature.bot.data;

public class BotSource {

    private final String key;

    BotSource(final long botId, final String botKey) {
        this.key = botKey;
    }

    public String getKey() {
        return key;
    }

}
