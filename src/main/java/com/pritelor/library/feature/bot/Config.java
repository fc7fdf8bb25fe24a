/*
 * Read-only bot settings; BotConfig reads each one from Settings or resources and caches only the
 * compound intent map until the next database update.
 */
package com.pritelor.library.feature.bot;

import java.util.Map;

public interface Config {
    String getIntentSuggestion();
    String getIntentFallback();
    int getIntentFallbackSuggestionCount();
    Map<String, String> getCompoundIntentMap();
    String getInvalidActionMessage();
    String getInvalidCompoundMessage();
    String getSessionTbaDatetimeMessage();
    String getHintMessage();
    boolean isTimezoneAlwaysHidden();
    String getDefaultSemantics();
}
