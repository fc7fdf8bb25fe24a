/*
 * Loads a user's tips from the server through a Retrofit client built by ZensaRixRestAdapter and
 * unwraps each response to its list of tips.
 */
package com.dorralio.livesafesdk.base;

import android.content.Context;

import com.dorralio.livesafesdk.rest.ZensaRixRestAdapter;
import com.dorralio.livesafesdk.tip.Tip;
import com.dorralio.livesafesdk.tip.TipListRsp;

import java.util.List;

import retrofit2.Retrofit;
import retrofit2.http.GET;
import retrofit2.http.Path;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * {@code TipsWebservice} is responsible for making the tip-specific web service calls.
 */
final class TipsWebservice {
	
	/**
	 * Created once in the constructor and reused for every getTips call on this instance.
	 */
	private TipService tipService;

	interface TipService {
		
        /**
         * Gets the user's tips from the server.
         */
        @GET("users/{userId}/events")
        Observable<TipListRsp> getTips(@Path("userId") int userId);
	}


	/**
	 * Each new instance builds its own Retrofit client from the given context.
	 */
	TipsWebservice(Context context) {
		
		ZensaRixRestAdapter zensaRixRestAdapter = new ZensaRixRestAdapter();
		
		final Retrofit retrofit = zensaRixRestAdapter.build(context);

        tipService = retrofit.create(TipService.class);
    }

	/**
     * Gets the user's tips from the server.
     */
	Observable<List<Tip>> getTips(int userId) {

        // The id fills the path placeholder, so user 42 requests users/42/events. The call runs on
        // the io scheduler and delivers on the Android main thread, so subscribers may update the
        // UI directly.
        return tipService.getTips(userId).map(new Func1<TipListRsp, List<Tip>>() {
            @Override
            public List<Tip> call(TipListRsp tipListRsp) {
                return tipListRsp.getTips();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

	
}
