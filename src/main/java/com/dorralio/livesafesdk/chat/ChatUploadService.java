/*
 * Uploads one stored chat on the IntentService worker thread, using the row id and tip id that
 * createIntent puts into the intent. A chat whose tip type equals the tip_type_safewalk integer
 * resource is not uploaded here; it is forwarded by broadcast to an explicit receiver component
 * with the same two ids. Any other chat is marked IN_PROGRESS in ChatTable, sent through
 * ChatWebService, and then marked SUCCEEDED or FAILED depending on the result.
 */
package com.dorralio.livesafesdk.chat;

import android.app.IntentService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.dorralio.livesafesdk.R;

import rx.functions.Action1;

public final class ChatUploadService extends IntentService {

    private static final String CHAT_TABLE_ID_EXTRA = "chatTableIdExtra";
    private static final String TIP_ID_EXTRA = "tipIdExtra";

    public ChatUploadService() {
        super(ChatUploadService.class.getSimpleName());
    }

    /**
     * Both ids are required, because onHandleIntent rejects an intent that lacks either one.
     */
    static Intent createIntent(Context context, long chatTableId, long tipId) {
        Intent i = new Intent(context, ChatUploadService.class);
        i.putExtra(CHAT_TABLE_ID_EXTRA, chatTableId);
        i.putExtra(TIP_ID_EXTRA, tipId);
        return i;
    }

    private long getTableId(Intent intent) {
        return intent.getLongExtra(CHAT_TABLE_ID_EXTRA, -1);
    }

    private long getTipId(Intent intent) {
        return intent.getLongExtra(TIP_ID_EXTRA, -1);
    }

    /**
     * -1 is the default for a missing extra, so a real id of -1 is rejected as well.
     */
    private void validateIntent(Intent intent) {
        if (getTableId(intent) == -1 || getTipId(intent) == -1) {
            throw new IllegalArgumentException("invalid intent! Did you forget to call createIntent()?");
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        validateIntent(intent);

        final long tableId = getTableId(intent);

        final ChatTable chatTable = ChatTable.init(this);
        // get throws when the row is gone, and the exception ends this intent's handling.
        final Chat chat = chatTable.get(tableId);

        int safewalkType = this.getResources().getInteger(R.integer.tip_type_safewalk);

        // The type compared here comes from the tip type id stored in the row and resolved by
        // ChatTable.
        if (chat.getTip().getType().getValue() == safewalkType) {
            Intent safeWalkBroadcastIntent = new Intent();

            safeWalkBroadcastIntent.putExtra(CHAT_TABLE_ID_EXTRA, getTableId(intent));
            safeWalkBroadcastIntent.putExtra(TIP_ID_EXTRA, getTipId(intent));
            safeWalkBroadcastIntent.setAction("com.dorralio.livesafesdk.safewalk.chat");
            safeWalkBroadcastIntent.setComponent(new ComponentName(this, "com.zensarix.controller.pushmanager.SafeWalkSendChatReceiver"));
            // On this path the row's upload status in ChatTable is left unchanged.
            sendBroadcast(safeWalkBroadcastIntent);

        } else {
            ChatWebService chatWebService = new ChatWebService(this);

            chatTable.onUploadStart(chat, tableId);

            // The success handler's parameter shadows the outer chat, so onUploadSuccess receives
            // the chat returned by the service and stores its creation date.
            chatWebService.addChat(chat.getTip().getId(), chat)
                    .subscribe(new Action1<Chat>() {
                        @Override
                        public void call(Chat chat) {
                            chatTable.onUploadSuccess(chat, tableId);
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // Failure marks the row FAILED and publishes it through ChatTable.
                            throwable.printStackTrace();
                            chatTable.onUploadFail(chat, tableId);
                        }
                    });
        }
    }
}
