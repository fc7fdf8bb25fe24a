/*
 * Wraps the Retrofit endpoints for submitting a tip and for uploading or downloading its media,
 * built on two separate REST adapters. Every call puts the current SDK user's id in the URL, runs
 * the request on the io scheduler and delivers results on the Android main thread.
 */
package com.dorralio.livesafesdk.tip;

import android.content.Context;

import com.google.gson.GsonBuilder;
import com.dorralio.livesafesdk.base.ZensaRixSDK;
import com.dorralio.livesafesdk.rest.ZensaRixRestAdapter;
import com.dorralio.livesafesdk.rest.MediaRestAdapter;
import com.dorralio.livesafesdk.rest.converters.TipTypeDeserializer;
import com.dorralio.livesafesdk.rest.converters.TipTypeSerializer;
import com.dorralio.livesafesdk.utils.FileUtils;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

final class TipWebService {

    private MediaService mediaService;

    private TipService tipService;

    interface MediaService {

        /**
         * The three upload methods share one path and differ only in the part name, whose embedded
         * quotes add a filename to the multipart Content-Disposition header.
         */
        @Multipart
        @POST("users/{userId}/events/{eventId}/media")
        Observable<MediaRsp> addMediaImage(@Path("userId") int userId, @Path("eventId") int eventId, @Part("file\"; filename=\"image.jpg") RequestBody file);

        @Multipart
        @POST("users/{userId}/events/{eventId}/media")
        Observable<MediaRsp> addMediaAudio(@Path("userId") int userId, @Path("eventId") int eventId, @Part("file\"; filename=\"ls_audio.aac") RequestBody file);

        @Multipart
        @POST("users/{userId}/events/{eventId}/media")
        Observable<MediaRsp> addMediaVideo(@Path("userId") int userId, @Path("eventId") int eventId, @Part("file\"; filename=\"ls_video.mp4") RequestBody file);

        @GET("users/{userId}/events/{eventId}/media/{mediaId}/data")
        Observable<ResponseBody> downloadFile(@Path("userId") int userId, @Path("eventId") int eventId, @Path("mediaId") int mediaId);
    }

    interface TipService {

        @POST("users/{userId}/events")
        Observable<Tip> submit(@Path("userId") int userId, @Body RequestBody body);
    }

    TipWebService(Context context) {
        tipService = new ZensaRixRestAdapter().build(context).create(TipService.class);
        mediaService = new MediaRestAdapter().build(context).create(MediaService.class);
    }

    Observable<MediaRsp> addMedia(Media media) {
        String mimeType = FileUtils.getMimeType(media.getFilePath());
        // The file is sent from its path, with the MIME type found for that path as the part's
        // content type.
        RequestBody body = RequestBody.create(MediaType.parse(mimeType), new File(media.getFilePath()));
        Observable<MediaRsp> req;

        // The endpoint is picked by prefix of the MIME type. Anything matching neither branch
        // is sent as an image.
        if (mimeType.startsWith("video/")) {
            req = mediaService.addMediaVideo(ZensaRixSDK.getInstance().getUser().getId(), media.getTipId(), body);
        }
        else if (mimeType.startsWith("audio/")) {
            req = mediaService.addMediaAudio(ZensaRixSDK.getInstance().getUser().getId(), media.getTipId(), body);
        }
        else {
            req = mediaService.addMediaImage(ZensaRixSDK.getInstance().getUser().getId(), media.getTipId(), body);
        }

        // subscribeOn moves the network call to the io scheduler wherever it is subscribed, and
        // observers are called on the main thread.
        return req.observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io());
    }

    Observable<ResponseBody> downloadMedia(Media media) {
        // Fetches the file by its server media id under the tip's server id.
        return mediaService.downloadFile(ZensaRixSDK.getInstance().getUser().getId(), media.getTipId(),  media.getMediaId()).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io());
    }

    Observable<Tip> submit(Tip tip) {
        GsonBuilder gsonBuilder = new GsonBuilder();
        // TipType values inside the tip are written through these custom adapters instead of
        // Gson's field mapping.
        gsonBuilder.registerTypeAdapter(TipType.class, new TipTypeSerializer());
        gsonBuilder.registerTypeAdapter(TipType.class, new TipTypeDeserializer());

        // The request body is the tip as a JSON string, sent with a UTF-8 JSON content type.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), gsonBuilder.create().toJson(tip, Tip.class));

        return tipService
                .submit(ZensaRixSDK.getInstance().getUser().getId(), body)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io());
    }
}
