/*
 * Wraps a Retrofit interface for an event's chat messages and its tip, adding argument checks,
 * retries and thread scheduling. Each method checks its ids with Validate, reads the current
 * user's id from the ZensaRixSDK singleton, calls the matching ChatService endpoint, retries
 * through RetryWithDelay, runs the request on the io scheduler and delivers results on the Android
 * main thread. getChats also unwraps the "messages" response, sorts chats by creation time, marks
 * each as uploaded and stores it in ChatTable, putting the local row id on each chat before the
 * list is emitted.
 */
package com.dorralio.livesafesdk.chat;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.dorralio.livesafesdk.base.ZensaRixSDK;
import com.dorralio.livesafesdk.common.UploadStatus;
import com.dorralio.livesafesdk.rest.ZensaRixRestAdapter;
import com.dorralio.livesafesdk.rest.helpers.RetryWithDelay;
import com.dorralio.livesafesdk.tip.Tip;
import com.dorralio.livesafesdk.utils.Validate;

import java.util.Date;
import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

/**
 * This class is responsible for chat related WS calls.
 */
final class ChatWebService {
    private ChatService webService;

    public ChatWebService(Context context) {
        // The Retrofit proxy is built once per ChatWebService and reused by every call.
        webService = new ZensaRixRestAdapter().build(context).create(ChatService.class);
    }

    /**
     * Adds a chat.
     *
     * @param eventId The event id.
     * @param chat The chat.
     * @return An Observable.
     */
    public Observable<Chat> addChat(int eventId, Chat chat) {
        // Zero or negative event ids are rejected before any user lookup or request is assembled.
        Validate.bool(eventId > 0, "invalid tipId: " + eventId);
        Validate.notNull(chat, "chat");

        // getUser() is dereferenced immediately, so a user must be set on ZensaRixSDK before
        // calling; subscribeOn affects the whole upstream wherever it sits, so the request runs on
        // io while observeOn moves delivery to the main thread, and each retry resubscribes, which
        // sends the request again.
        return webService.addChat(ZensaRixSDK.getInstance().getUser().getId(), eventId, chat)
                .retryWhen(new RetryWithDelay())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io());
    }

    /**
     * Gets the chats for an event.
     *
     * @param eventId The event id.
     * @return An Observable.
     */
    public Observable<List<Chat>> getChats(int eventId) {
        Validate.bool(eventId > 0, "invalid tipId: " + eventId);

        // Here observeOn comes last, after the doOnNext steps, so sorting and the ChatTable
        // inserts run on the io thread and only the finished list reaches the main thread.
        return webService.getChats(ZensaRixSDK.getInstance().getUser().getId(), eventId)
                .retryWhen(new RetryWithDelay())
                .subscribeOn(Schedulers.io())
                .concatMap(new Func1<ChatRsp, Observable<Chat>>() {
                    @Override
                    public Observable<Chat> call(ChatRsp rsp) {
                        // Turns the single wrapped response into a stream of its chats so they can
                        // be sorted one by one.
                        return Observable.from(rsp.chatList);
                    }
                })
                .toSortedList(new Func2<Chat, Chat, Integer>() {
                    @Override
                    public Integer call(Chat chat, Chat other) {
                        // Sorts oldest first: creation times of 1000 and 2000 ms compare to -1, so
                        // the 1000 ms chat comes first; Long.compare avoids the overflow a
                        // subtraction cast to int could hit, and a null creation date throws.
                        return Long.compare(chat.getDateCreated().getTime(), other.getDateCreated().getTime());
                    }
                })
                .flatMap(new Func1<List<Chat>, Observable<Chat>>() {
                    @Override
                    public Observable<Chat> call(List<Chat> list) {
                        // Re-emits the sorted list item by item so the side effects below run in
                        // sorted order.
                        return Observable.from(list);
                    }
                })
                .doOnNext(new Action1<Chat>() {
                    @Override
                    public void call(Chat chat) {
                        // Chats fetched from the server count as already uploaded.
                        chat.setUploadStatus(UploadStatus.SUCCEEDED);
                    }
                })
                .doOnNext(new Action1<Chat>() {
                    @Override
                    public void call(Chat chat) {
                        // insert returns a long row id, narrowed to int here; setId then replaces
                        // the chat's id with that local row id.
                        int chatId = (int)ChatTable.getInstance().insert(chat, UploadStatus.SUCCEEDED);

                        chat.setId(chatId);
                    }
                })
                .toList()
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Gets the chats for an event that were created after a specific date.
     *
     * @param date The date.
     * @param eventId The event id.
     * @return An Observable.
     */
    Observable<List<Chat>> getChatsAfter(Date date,int eventId) {
        Validate.notNull(date, "date");
        Validate.bool(eventId > 0, "invalid tipId: " + eventId);

        // The date travels as epoch milliseconds in fromDate, so a Date of 1000 ms sends
        // fromDate=1000; unlike getChats, the result is neither sorted, marked nor stored.
        return webService.getChatsAfter(ZensaRixSDK.getInstance().getUser().getId(), eventId, date.getTime())
                .retryWhen(new RetryWithDelay())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io());
    }

    /**
     * Gets a single chat.
     *
     * @param eventId The event id.
     * @param chatId The chat id.
     * @return An Observable.
     */
    public Observable<Chat> getSingleChat(int eventId, int chatId) {
        Validate.bool(eventId > 0, "invalid tipId: " + eventId);
        // Both ids must be positive before the request is built.
        Validate.bool(chatId > 0, "invalid chatId: " + chatId);

        return webService.getSingleChat(ZensaRixSDK.getInstance().getUser().getId(), eventId, chatId)
                .retryWhen(new RetryWithDelay())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io());
    }

    /**
     * Gets the tip for an event id.
     *
     * @param eventId The event id.
     * @return An Observable.
     */
    public Observable<Tip> getTip(int eventId) {
        Validate.bool(eventId > 0, "invalid tipId: " + eventId);

        return webService.getTip(ZensaRixSDK.getInstance().getUser().getId(), eventId)
                .retryWhen(new RetryWithDelay())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io());
    }

    /**
     * The public interface for the chat service.
     */
    public interface ChatService {
        @GET("users/{userId}/events/{eventId}")
        Observable<Tip> getTip(@Path("userId") int userId, @Path("eventId") int eventId);

        /**
         * This messages endpoint returns an object wrapping the list, which is why it maps to
         * ChatRsp rather than List<Chat>.
         */
        @GET("users/{userId}/events/{eventId}/messages")
        Observable<ChatRsp> getChats(@Path("userId") int userId, @Path("eventId") int eventId);

        @POST("users/{userId}/events/{eventId}/messages")
        Observable<Chat> addChat(@Path("userId") int userId, @Path("eventId") int eventId, @Body Chat chat);

        /**
         * Same path as getChats, but the fromDate query is added and the body is read as a bare
         * list of chats.
         */
        @GET("users/{userId}/events/{eventId}/messages")
        Observable<List<Chat>> getChatsAfter(
                @Path("userId") int userId, @Path("eventId") int eventId, @Query("fromDate") long fromDate);

        @GET("users/{userId}/events/{eventId}/messages/{chatId}")
        Observable<Chat> getSingleChat(@Path("userId") int userId, @Path("eventId") int eventId, @Path("chatId")
                int chatId);
    }

    /**
     * The response wrapper for chats. This is needed since the chat list key is "messages".
     */
    class ChatRsp {
        /**
         * Maps the JSON key "messages" onto chatList, which getChats reads directly.
         */
        @SerializedName(value = "messages")
        private List<Chat> chatList;
    }
}
