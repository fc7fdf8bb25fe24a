/*
 * Turns a bot query into one network call and one parsed reply. query puts the URL-encoded term,
 * the database version and an optional debug flag into the request parameters. It puts the
 * conversation id and context into a JSON body, then wraps a BotEbApiRequest in a Flowable so the
 * call starts on subscription. parseResponse converts the reply's "meta" and "data" sections into
 * an EbBotApiServiceResponse. The id lists in that response are resolved later through
 * EbCompoundBotMessageData and the config's key map.
 */
package com.pritelor.library.feature.bot.data.ebapiservice;

import android.content.Context;

import com.pritelor.library.feature.bot.data.BotApiService;
import com.pritelor.library.feature.bot.data.BotApiServiceResponse;
import com.pritelor.library.feature.bot.data.BotQuery;
import com.pritelor.library.feature.bot.data.FailedApiServiceResponse;
import com.pritelor.library.feature.bot.data.additionalcontent.BotAdditionalContent;
import com.pritelor.library.feature.bot.data.additionalcontent.BotAdditionalContentParser;
import com.selbero.azimov.model.Database;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.DebugUtil;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.Util;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Service for getting data from the bot API
 */
public class EbBotApiService implements BotApiService {

    private final Context context;
    private final EbBotApiConfig config;
    private final BotAdditionalContentParser additionalContentParser;

    public EbBotApiService(Context context, EbBotApiConfig config, BotAdditionalContentParser additionalContentParser) {
        this.context = context;
        this.config = config;
        this.additionalContentParser = additionalContentParser;
    }

    @Override
    public Flowable<BotApiServiceResponse> query(BotQuery query) {
        // An empty or null query sends no request and returns Flowable.empty().
        if (!Util.isNotEmpty(query.getQuery())) {
            return Flowable.empty();
        }

        try {
            Map<String, Object> params = new HashMap<>();
            // The term is encoded here because BotEbApiRequest.getUrl appends parameter values to
            // the URL exactly as given.
            params.put("term", URLEncoder.encode(query.getQuery(), "UTF-8"));
            params.put("db_version", Database.getDbVersion());

            // debug
            if (DebugUtil.isDebug()) {
                params.put("debug", true);
            }

            // This local variable shadows the context field. The request below uses this.context,
            // the Android context.
            String context = query.getContext();

            // Replace context String with Json object
            JSONObject contextJsonObject = null;
            if (context != null) {
                // A context string that is not valid JSON throws JSONException, which returns
                // Flowable.error before any request is built.
                contextJsonObject = new JSONObject(context);
            }

            // Create Json body for request
            JSONObject jsonObject = new JSONObject();
            if (query.getConversationId() != null) {
                jsonObject.put("conversation_id", query.getConversationId());
            } else {
                // Absent values are sent as explicit JSON nulls, so the body always carries both
                // keys. A first query sends null for both conversation_id and context.
                jsonObject.put("conversation_id", JSONObject.NULL);
            }

            if (context != null) {
                jsonObject.put("context", contextJsonObject);
            } else {
                jsonObject.put("context", JSONObject.NULL);
            }

            return Flowable.create(e -> {
                // Each subscription creates and sends a new request, so subscribing twice queries
                // the bot twice.
                BotEbApiRequest request = new BotEbApiRequest(this.context, AttendeeApi.getInstance());
                request.withBody(jsonObject);
                request.setParams(params);
                request.setJsonObjectRequestListener((success, result, json) -> {
                    BotApiServiceResponse response = parseResponse(success, json);
                    // A failed parse, including a successful call with unexpected JSON, goes to
                    // e.onError with BotApiNetworkException. Otherwise exactly one response is emitted,
                    // then completion.
                    if (response instanceof FailedApiServiceResponse) {
                        e.onError(new BotApiNetworkException());
                    } else {
                        e.onNext(response);
                        e.onComplete();
                    }
                });
                request.execute();
            }, BackpressureStrategy.BUFFER);
        } catch (UnsupportedEncodingException | JSONException e) {
            return Flowable.error(e);
        }
    }

    BotApiServiceResponse parseResponse(boolean success, JSONObject json) {
        // parseResponse starts from a failed response and keeps it unless success is true, json is
        // non-null, and "meta", meta's "type" and "data" are all present. Any JSONException falls
        // back to that failed response.
        BotApiServiceResponse response = new FailedApiServiceResponse();
        if (success && json != null) {
            try {
                JSONObject meta = json.getJSONObject("meta");
                // The answer time is the device's time at parsing, not a value from the reply.
                Date answeredAt = DateUtil.now();
                String endpoint = meta.getString("type");
                // Optional meta fields become null when they are missing or JSON null, while
                // "type" is required. For example, meta {"type":"x","intent":null} yields a null
                // intent and a null query.
                String intent = meta.isNull("intent") ? null : meta.getString("intent");
                String query = meta.isNull("query") ? null : meta.getString("query");
                String conversationId = meta.isNull("conversation_id") ? null : meta.optString("conversation_id");
                String context = null;
                JSONObject contextObject = meta.isNull("context") ? null : meta.optJSONObject("context");
                if (contextObject != null) {
                    context = contextObject.toString();
                }

                JSONObject data = json.getJSONObject("data");
                String text = data.isNull("text") ? null : data.optString("text");
                // additional_content is passed on in its string form, such as an array's JSON
                // text, for the parser to deserialize.
                String contentList = data.isNull("additional_content") ? null : data.optString("additional_content");
                // The data object is kept whole. Id lists are read from it only when
                // getItemsOfType is called.
                EbCompoundBotMessageData compoundMessageData = new EbCompoundBotMessageData(config, data);

                List<BotAdditionalContent> additionalContents = additionalContentParser.deserializeContents(contentList);

                return new EbBotApiServiceResponse(true, answeredAt, endpoint, intent, query, text, compoundMessageData, conversationId, context, additionalContents);
            } catch (JSONException e) {
                Log.verbose("EbBotApiService", e.getMessage());
            }
        }
        return response;
    }
}
