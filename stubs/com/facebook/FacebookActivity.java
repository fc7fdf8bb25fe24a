// Stand-in for the Facebook Android SDK (sign-in and share service, not served for androidx): the sign-in screen; no Facebook account can sign in here, so it ends cancelled at once.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class FacebookActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED, new Intent());
        finish();
    }
}
