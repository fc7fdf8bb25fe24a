/*
 * Fetches an organization's record from the REST backend as an RxJava Observable. The constructor
 * builds a Gson instance with custom deserializers for Organization and TipType and hands it to
 * Retrofit through GsonConverterFactory. ZensaRixRestAdapter then produces the OrganizationService
 * implementation. The public method only forwards the id and moves the subscription onto the IO
 * scheduler.
 */
package com.dorralio.livesafesdk.organization;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dorralio.livesafesdk.base.Organization;
import com.dorralio.livesafesdk.base.OrganizationDeSerializer;
import com.dorralio.livesafesdk.rest.ZensaRixRestAdapter;
import com.dorralio.livesafesdk.rest.converters.TipTypeDeserializer;
import com.dorralio.livesafesdk.tip.TipType;

import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Path;

import rx.Observable;
import rx.schedulers.Schedulers;

public final class OrganizationWebService {
    private final OrganizationService organizationService;

    public OrganizationWebService(Context context) {
        GsonBuilder gsonBuilder = new GsonBuilder();

        gsonBuilder.registerTypeAdapter(Organization.class, new OrganizationDeSerializer());
        gsonBuilder.registerTypeAdapter(TipType.class, new TipTypeDeserializer());

        Gson gson = gsonBuilder.create();

        organizationService = new ZensaRixRestAdapter(GsonConverterFactory.create(gson)).build(context).create(OrganizationService.class);
    }

    public Observable<Organization> getOrganizationCustomization(int orgId) {
        // Nothing is sent until a subscriber arrives; the request then runs on an IO thread
        // instead of the caller's thread.
        return organizationService.getOrganizationCustomization(orgId).subscribeOn(Schedulers.io());
    }

    private interface OrganizationService {
        /**
         * Retrofit fills {orgId} from the int argument, so an id of 42 requests organizations/42
         * relative to the adapter's base URL.
         */
        @GET("organizations/{orgId}")
        Observable<Organization> getOrganizationCustomization(@Path("orgId") int orgId);
    }

}
