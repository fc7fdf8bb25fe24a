// Stand-in for the Urban Airship push SDK (push service; the version the code calls is not served): the message web view (a renderer): no message server is here, so a message loads nothing.
package com.urbanairship.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.urbanairship.richpush.RichPushMessage;

public class UAWebView extends WebView {
    public UAWebView(Context context) {
        super(context);
    }

    public UAWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadRichPushMessage(RichPushMessage message) {
        // the message body lives on the vendor's message server, which can't be reached here
    }
}
