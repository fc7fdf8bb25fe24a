/*
 * Fetches the tip type list from the server's eventtypes endpoint through a Retrofit client built
 * by ZensaRixRestAdapter, and unwraps each response to its tipTypes list.
 */
package com.dorralio.livesafesdk.base;

import android.content.Context;

import com.dorralio.livesafesdk.rest.ZensaRixRestAdapter;
import com.dorralio.livesafesdk.tip.TipType;

import java.util.List;

import retrofit2.Retrofit;
import retrofit2.http.GET;

import rx.Observable;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

final class TipTypeWebService {

    private TipTypeService tipTypeService;

    interface TipTypeService {
        @GET("eventtypes")
        Observable<TipTypeRsp> getTipTypes();
    }

    TipTypeWebService(Context context) {
        ZensaRixRestAdapter zensaRixRestAdapter = new ZensaRixRestAdapter();
        final Retrofit retrofit = zensaRixRestAdapter.build(context);
        tipTypeService = retrofit.create(TipTypeService.class);
    }

    Observable<List<TipType>> getTipTypes() {

        // The request runs on the io scheduler when subscribed. With no observeOn, results arrive
        // on that background thread, unlike TipsWebservice.getTips.
        return tipTypeService.getTipTypes()
                .map(new Func1<TipTypeRsp, List<TipType>>() {
                    @Override
                    public List<TipType> call(TipTypeRsp rsp) {
                        return rsp.tipTypes;
                    }

                })
                .subscribeOn(Schedulers.io());
    }
}
