// Stand-in for the Urban Airship push SDK (push service; the version the code calls is not served): the message web view's client.
package com.urbanairship.widget;

import android.webkit.WebViewClient;

public class UAWebViewClient extends WebViewClient {
}
