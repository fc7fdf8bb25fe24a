/*
 * Shows the game rules HTML in a WebView under the shared game header. A background task fetches
 * the rules string from SEMANTICS.actionsRules() and rewrites links that start with "/// to use
 * the app's own URL scheme. It then writes the result to game_rules.html in the cache directory
 * and loads that file's URI in the WebView on the main thread.
 */
package com.selbero.azimov.game;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.FragmentTransaction;

import com.pritelor.config.SEMANTICS;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.fragments.Azimov_F;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.services.ThreadManager;
import com.selbero.azimov.util.FileUtil;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.Util;

import java.io.File;
import java.io.IOException;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

public class GameLeaderRules_F extends Azimov_F {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_game_rules, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        GameHeader_F header = new GameHeader_F();
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.replace(R.id.game_header, header);
        ft.commit();

        // The string rewrite and file write run off the main thread; only the WebView call returns
        // to it.
        ThreadManager.serialManager().execute(new Runnable() {
            @Override
            public void run() {
                final String rules = SEMANTICS.actionsRules();
                // When no rules are configured, nothing is written and the WebView stays blank.
                if (rules != null) {
                    final File file = new File(Model.getCacheDirPath(Controller.getAppContext()), "game_rules.html");
                    // Redefine all to use the proper scheme
                    String substVal = Controller.getAppContext().getString(R.string.app_url_scheme) + ":///";
                    // The regex matches a double quote followed by three slashes. For example,
                    // href="///page becomes href="<scheme>:///page, where <scheme> is the
                    // app_url_scheme string resource.
                    String updatedRules = rules.replaceAll("\"\\/\\/\\/", "\"" + substVal);
                    try {
                        FileUtil.writeStreamToFile(new ByteArrayInputStream(updatedRules.getBytes(StandardCharsets.UTF_8)), file);
                        Util.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                // The view captured from onViewCreated is used here, so the lookup
                                // runs against that same view hierarchy.
                                WebView webview = (WebView) view.findViewById(R.id.game_rules);
                                webview.loadUrl(file.toURI().toString());
                            }
                        });
                    } catch (IOException e) {
                        // On a write failure the error is only logged and the WebView is never
                        // loaded.
                        Log.info("GameLeaderRules_F", "HTML", e);
                    }
                }
            }
        });
    }
}
