/*
 * Contract for converting between compound bot message data and lists of displayable compound
 * results.
 */
package com.pritelor.library.feature.bot.domain.compound;

import com.pritelor.library.feature.bot.data.BotMessageData;

import java.util.List;

public interface CompoundItemFactory {

    BotMessageData toBotMessageData(List<CompoundBotResult> items);

    List<CompoundBotResult> getResults(String intent, BotMessageData data);
}
