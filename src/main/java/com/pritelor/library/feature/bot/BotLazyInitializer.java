/*
 * Builds the bot API service from a new API config and the component's content parser, then
 * registers it under the key eventbase on the component's service manager when initialize runs.
 */
package com.pritelor.library.feature.bot;

import com.pritelor.core.LazyInitializer;
import com.pritelor.library.feature.bot.data.additionalcontent.BotAdditionalContentParser;
import com.pritelor.library.feature.bot.data.ebapiservice.EbBotApiConfig;
import com.pritelor.library.feature.bot.data.ebapiservice.EbBotApiService;
import com.selbero.azimov.Controller;
import com.selbero.azimov.model.Model;

/**
 * Initializes lazy loaded variables inside the {@link BotComponent}
 */
public class BotLazyInitializer extends LazyInitializer<BotComponent> {

    @Override
    protected void initialize(BotComponent component) {

        // register the eventbase bot API service
        EbBotApiConfig config = new EbBotApiConfig();
        BotAdditionalContentParser contentParser = component.createAdditionalContentParser();
        // Adding the config to Model's listeners lets it receive database update completion calls.
        Model.addUpdateListener(config);

        EbBotApiService apiService = new EbBotApiService(Controller.getAppContext(), config, contentParser);

        component.getBotApiServiceManager().registerService("eventbase", apiService);
    }
}
