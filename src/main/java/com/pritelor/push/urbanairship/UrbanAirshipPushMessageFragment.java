/*
 * Shows one Urban Airship rich push inbox message, picked by the serial of the fragment's Nav, in
 * a web view stacked over an error empty view. onCreateView builds both views before
 * onActivityCreated looks the message up. If the message is missing, the inbox is refreshed once
 * and the lookup is retried, and any failure switches to the empty view. Loading a message tracks
 * a tap event and marks it read, and showEmptyState restores the unread mark if the message was
 * unread before. The web view client routes app-scheme links to in-app navigation and two custom
 * schemes to push tag edits.
 */
package com.pritelor.push.urbanairship;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.HttpAuthHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.pritelor.analytics2.AnalyticsComponent;
import com.pritelor.core.model.Product;
import com.pritelor.core.util.Log;
import com.pritelor.push.PushAppComponent;
import com.pritelor.push.analytics.RichPushTappedTrackEvent;
import com.pritelor.push.config.PushConfig;
import com.urbanairship.UAirship;
import com.urbanairship.richpush.RichPushMessage;
import com.urbanairship.richpush.RichPushUser;
import com.urbanairship.widget.UAWebView;
import com.urbanairship.widget.UAWebViewClient;
import com.selbero.azimov.R;
import com.selbero.azimov.fragments.AzimovFragmentImpl;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.services.PushServiceAdapter;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.selbero.azimov.view.emptyview.EmptyView;

import java.util.List;
import java.util.Set;

public class UrbanAirshipPushMessageFragment extends AzimovFragmentImpl {

    protected UAWebView webView;

    protected EmptyView emptyView;

    private PushConfig pushConfig;
    /**
     * Read once at construction; the tagsetter and tagremover links change this set and then send
     * the whole set to the push manager.
     */
    private Set<String> tags;

    private RichPushMessage message;

    private String messageId;

    /**
     * Read state captured before loadMessage marks the message read; it is assigned right after
     * message is set to a non-null value.
     */
    private Boolean messageRead;

    public UrbanAirshipPushMessageFragment() {
        // Both lookups run at construction, so the app components must be registered with Product
        // before this fragment is created.
        pushConfig = Product.getInstance().getAppComponent(PushAppComponent.class).getConfig();
        tags = Product.getInstance().getAppComponent(PushServiceAdapter.class).getTags();
    }

    private void showEmptyState() {
        webView.setVisibility(View.GONE);
        // This state matches the -1 state type given to the builder in onCreateView.
        emptyView.setState(-1);
        emptyView.setVisibility(View.VISIBLE);
        // Undoes the markRead from loadMessage when the message was unread beforehand, so a
        // message that failed to display stays unread.
        if (message != null && !messageRead) {
            message.markUnread();
        }
    }

    private boolean loadMessage(String messageId) {
        message = UAirship.shared().getInbox().getMessage(messageId);
        if (message != null) {
            // The tap is tracked with the read state from before this screen marks the message
            // read.
            Product.getInstance().getAppComponent(AnalyticsComponent.class).getTrackUseCase().track(new RichPushTappedTrackEvent(message.getMessageId(), message.isRead(), message.getSentDate()),RichPushTappedCallback.INSTANCE);
            messageRead = message.isRead();
            if (getActionBar() != null) {
                getActionBar().setTitle(message.getTitle());
            }
            // Set our custom WebViewClient on the UAWebView

            webView.setWebViewClient(createWebViewClient());

            // Load our RichPushMessage to the UAWebView
            webView.loadRichPushMessage(message);

            // Let the Rich Push Layer know that the message has been read.
            message.markRead();
            // Returns true only when the inbox had the message; false sends onActivityCreated to
            // the refresh-and-retry path.
            return true;
        }
        return false;
    }

    protected WebViewClient createWebViewClient() {
        return new UAWebViewClient() {

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only failures on the message host show the empty state; errors for other
                // resources the page loads leave the message visible.
                if (request.getUrl().getHost() != null && request.getUrl().getHost().startsWith("device-api.urbanairship.com")) {
                    Log.logTaggedMessage("UrbanAirshipPushMessageFragment", "Error when loading message id " + messageId + " in WebView");
                    showEmptyState();
                }
            }

            @Override
            @SuppressLint("MissingSuperCall")
            public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
                // Authenticate with the Rich Push user's ID and password to display the message.
                // The super call is skipped on purpose: only the message host is answered with the
                // rich push user's credentials; other hosts are cancelled.
                if (!"device-api.urbanairship.com".equals(host)) {
                    handler.cancel();
                    return;
                }
                RichPushUser user = UAirship.shared().getInbox().getUser();
                // Credentials come from the inbox user at the time of the challenge.
                handler.proceed(user.getId(), user.getPassword());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);

                String scheme = uri.getScheme();

                // Returning true in these branches keeps the web view from loading the URL itself.
                // A link in the app's own scheme becomes a Nav and is handled in-app.
                if (requireContext().getString(R.string.app_url_scheme).equals(scheme)) {
                    ReplaceInfoUtil.handleNav(new Nav(uri));

                    return true;
                } else if ("tagsetter".equals(scheme)) {
                    List<String> segments = uri.getPathSegments();
                    tags.addAll(segments);
                    UAirship.shared().getPushManager().setTags(tags);
                    return true;
                } else if ("tagremover".equals(scheme)) {
                    List<String> segments = uri.getPathSegments();
                    // Removes the listed segments the same way; segments not in the set are
                    // ignored.
                    tags.removeAll(segments);
                    UAirship.shared().getPushManager().setTags(tags);
                    return true;
                }


                // Any other scheme goes to the Urban Airship client's default handling.
                return super.shouldOverrideUrlLoading(view, url);
            }
        };
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Shows the empty state and returns, so the lookup below does not run.
        if (!UAirship.isFlying() && !UAirship.isTakingOff()) {
            Log.logTaggedMessage("UrbanAirshipPushMessageFragment", "Urban Airship is not taking off and not flying. Can't access inbox.");
            showEmptyState();
            return;
        }

        // The Nav's serial is used as the inbox message id.
        if (getNav() != null) {
            messageId = getNav().getSerial();
            if (loadMessage(messageId)) {
                return;
            }

            // Retry once the inbox has been refreshed.
            UAirship.shared().getInbox().fetchMessages((successful) -> {
                // The callback runs after the refresh; an unsuccessful refresh and a second miss
                // both end in the empty state, so the retry happens only once.
                if (successful) {
                    if (loadMessage(messageId)) {
                        return;
                    }
                }
                Log.logTaggedMessage("UrbanAirshipPushMessageFragment", "Message with id " + messageId + " could not be found.");
                showEmptyState();
            });
        } else {
            Log.logTaggedMessage("UrbanAirshipPushMessageFragment", "Nav is null.");
            showEmptyState();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (menu != null) {
            // Removes every menu item, so the message screen shows no options.
            menu.clear();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Create the UAWebView
        webView = new UAWebView(container.getContext());
        // A client is set here and set again in loadMessage, each made by createWebViewClient.
        webView.setWebViewClient(createWebViewClient());
        ViewGroup.LayoutParams vgparams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(vgparams);

        emptyView = new EmptyView(getContext());

        EmptyView.Builder emptyViewBuilder = EmptyView.Builder.of(emptyView);
        emptyViewBuilder.setTitle(pushConfig.getRichPushDetailErrorTitle());
        emptyViewBuilder.setSubtitle(pushConfig.getRichPushDetailErrorSubtitle());
        emptyViewBuilder.setStateType(-1);
        emptyViewBuilder.build();
        emptyView.setVisibility(View.GONE);

        // The empty view is added after the web view, so it draws on top; it starts hidden and
        // only showEmptyState swaps the two.
        FrameLayout frameLayout = new FrameLayout(container.getContext());
        frameLayout.addView(webView);
        frameLayout.addView(emptyView);

        return frameLayout;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Forwards the pause to the web view; webView exists because onCreateView ran before.
        webView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Notify the UAWebView
        webView.onResume();
    }
}
