/*
 * Turns API bot messages into domain messages wrapped in RxJava Flowables, choosing by message
 * type. Compound messages ask the component's compound item factory for results and emit a
 * CompoundBotMessage, or a SimpleBotMessage carrying the configured invalid-compound text when no
 * results exist. Action messages emit an ActionBotMessage only for action data, and every other
 * type becomes a SimpleBotMessage. Each built message passes its request status through
 * normalizeStatus and its additional content through one transformer that is created in the
 * constructor and reused.
 */
package com.pritelor.library.feature.bot.domain.message;

import com.pritelor.library.feature.bot.BotComponent;
import com.pritelor.library.feature.bot.data.ActionBotMessageData;
import com.pritelor.library.feature.bot.data.BotMessage;
import com.pritelor.library.feature.bot.data.BotMessageData;
import com.pritelor.library.feature.bot.data.CompoundBotMessageData;
import com.pritelor.library.feature.bot.domain.additionalcontent.AdditionalContentTransformer;
import com.pritelor.library.feature.bot.domain.compound.CompoundBotMessage;
import com.pritelor.library.feature.bot.domain.compound.CompoundBotResult;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;

import java.util.List;

public class DefaultDomainBotMessageFactory implements DomainBotMessageFactory {
    private BotComponent component;
    private final AdditionalContentTransformer additionalContentTransformer;

    public DefaultDomainBotMessageFactory(BotComponent component) {
        this.component = component;
        // The transformer is obtained once from the component and shared by every message this
        // factory builds.
        additionalContentTransformer = component.createAdditionalContentTransformer();
    }

    @Override
    public Flowable<DomainBotMessage> createMessage(BotMessage message) {
        // "suggestion", "simple" and any unknown type all become simple messages, and they keep
        // their original type string.
        switch (message.getType()) {
            case "compound":
                return createCompoundMessage(message);
            case "action":
                return createActionMessage(message);
            case "suggestion":
            case "simple":
            default:
                return createSimpleMessage(message);
        }
    }

    public Flowable<DomainBotMessage> createActionMessage(BotMessage apiMessage) {
        BotMessageData data = apiMessage.getData();
        // For any other data the Flowable completes without emitting, so the subscriber receives
        // no message.
        if (data instanceof ActionBotMessageData) {
            ActionBotMessageData actionData = (ActionBotMessageData) data;
            return Flowable.just(new ActionBotMessage(apiMessage.getGuid(),
                normalizeStatus(apiMessage.getRequestStatus()),
                apiMessage.getIntent(),
                apiMessage.getReceivedTimestamp(),
                apiMessage.getSentTimestamp(),
                apiMessage.getRecipientGuid(),
                apiMessage.getSenderGuid(),
                apiMessage.getText(),
                actionData.getUri(),
                apiMessage.getConversationId(),
                apiMessage.getContext(),
                additionalContentTransformer.toDomainList(apiMessage.getAdditionalContent())
            ));
        }
        return Flowable.empty();
    }

    // Falls back to a simple message when no compound results can be built.
    public Flowable<DomainBotMessage> createCompoundMessage(BotMessage apiMessage) {
        // Flowable.create runs this block on each subscription, so the result lookup is repeated
        // for each subscriber; at most one item is emitted before completion.
        return Flowable.create(emitter -> {
            BotMessageData data = apiMessage.getData();
            DomainBotMessage compoundDomainMessage = null;
            if (data instanceof CompoundBotMessageData) {
                List<CompoundBotResult> results = component.getCompoundItemFactory().getResults(apiMessage.getIntent(), data);
                // An empty result list, like non-compound data, leaves the message null and
                // triggers the fallback below.
                if (!results.isEmpty()) {
                    compoundDomainMessage = new CompoundBotMessage(apiMessage.getGuid(),
                        normalizeStatus(apiMessage.getRequestStatus()),
                        apiMessage.getIntent(),
                        apiMessage.getReceivedTimestamp(),
                        apiMessage.getSentTimestamp(),
                        apiMessage.getRecipientGuid(),
                        apiMessage.getSenderGuid(),
                        apiMessage.getText(),
                        results,
                        apiMessage.getConversationId(),
                        apiMessage.getContext(),
                        additionalContentTransformer.toDomainList(apiMessage.getAdditionalContent()));
                }
            }
            if (compoundDomainMessage == null) {
                // The fallback forces the type to "simple" and replaces the API text with the
                // configured invalid-compound message, while keeping the guid, intent, timestamps
                // and context.
                compoundDomainMessage = new SimpleBotMessage(apiMessage.getGuid(),
                    "simple",
                    normalizeStatus(apiMessage.getRequestStatus()),
                    apiMessage.getIntent(),
                    apiMessage.getReceivedTimestamp(),
                    apiMessage.getSentTimestamp(),
                    apiMessage.getRecipientGuid(),
                    apiMessage.getSenderGuid(),
                    component.getConfig().getInvalidCompoundMessage(),
                    apiMessage.getConversationId(),
                    apiMessage.getContext(),
                    additionalContentTransformer.toDomainList(apiMessage.getAdditionalContent()));
            }
            // Emission is skipped after cancellation; onComplete is still called.
            if (!emitter.isCancelled()) {
                emitter.onNext(compoundDomainMessage);
            }
            emitter.onComplete();
        }, BackpressureStrategy.BUFFER);
    }

    public Flowable<DomainBotMessage> createSimpleMessage(BotMessage apiMessage) {
        // The type is passed through unchanged, unlike the compound fallback, which forces it to
        // "simple".
        return Flowable.just(new SimpleBotMessage(apiMessage.getGuid(),
            apiMessage.getType(),
            normalizeStatus(apiMessage.getRequestStatus()),
            apiMessage.getIntent(),
            apiMessage.getReceivedTimestamp(),
            apiMessage.getSentTimestamp(),
            apiMessage.getRecipientGuid(),
            apiMessage.getSenderGuid(),
            apiMessage.getText(),
            apiMessage.getConversationId(),
            apiMessage.getContext(),
            additionalContentTransformer.toDomainList(apiMessage.getAdditionalContent())));
    }

    // Missing or unknown statuses are treated as failed.
    private String normalizeStatus(String requestStatus) {
        // The switch is case-sensitive, so "SUCCESS" is not matched and becomes "failed".
        if (requestStatus == null) {
            return "failed";
        }
        switch(requestStatus) {
            case "failed":
            case "pending":
            case "success":
                return requestStatus;
            default:
                return "failed";
        }
    }
}
