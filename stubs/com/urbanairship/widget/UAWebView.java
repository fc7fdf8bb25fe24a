// Stand-in for the Urban Airship push SDK (push service; the version the code calls is not served): the message web view (a renderer): shows a message's page.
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
        loadDataWithBaseURL(null, message.getBody(), "text/html", "utf-8", null);
    }
}
