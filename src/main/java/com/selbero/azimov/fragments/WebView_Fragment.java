/*
 * Shows a web page inside the app and routes its navigation. restoreState sets up the
 * AzimovWebView and either restores its saved history or calls loadContent. loadContent turns the
 * navigation object into one of several outcomes: an external app launch, a bundled asset, inline
 * HTML, a stored content page, a video, or a URL loaded with GET or POST. CustomWebViewClient
 * catches links inside the page and hands mailto, tel, app-scheme, store, media, PDF and
 * app-claimed URLs elsewhere. Page file inputs go from CustomWebChromeClient through a
 * camera/gallery dialog and permission prompts to onActivityResult, which answers the stored
 * callback and clears it. The fields url, scrollY and landscapeRequested are shared across
 * lifecycle callbacks, and url and landscapeRequested survive recreation through
 * onSaveInstanceState and onViewCreated.
 */
package com.selbero.azimov.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.pritelor.analytics2.AnalyticsComponent;
import com.pritelor.config.CONFIG;
import com.pritelor.config.INFO;
import com.pritelor.core.model.Product;
import com.squareup.otto.Subscribe;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.fragments.analytics.ContentPageScreenView;
import com.selbero.azimov.fragments.analytics.EmbeddedWebScreenView;
import com.selbero.azimov.fragments.analytics.ExternalWebScreenView;
import com.selbero.azimov.fragments.analytics.ScreenViewUtil;
import com.selbero.azimov.fragments.analytics.WebScreenView;
import com.selbero.azimov.helper.DangerousPermissionHelper;
import com.selbero.azimov.model.HtmlPage;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.ThreadManager;
import com.selbero.azimov.util.ImageUtil;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.NetworkUtil;
import com.selbero.azimov.util.UrlAuthReplacer;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.alert.AlertUtil;
import com.selbero.azimov.view.AzimovWebView;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;

import okio.BufferedSink;
import okio.Okio;

public class WebView_Fragment extends AzimovDialog_F {

    private final static String TAG = "WebView_F";

    /**
     * Request code for the camera activity. The gallery pick uses 1 and the permission requests
     * use 7 (storage) and 8 (camera), so these values must stay distinct for onActivityResult and
     * onRequestPermissionsResult to tell them apart.
     */
    private static final int CAMERA_CAPTURE_REQUEST_CODE = 13242;

    /**
     * The view
     */
    protected AzimovWebView webView;

    /**
     * The video view
     */
    private VideoView videoView;

    /**
     * The page to load
     */
    protected String url;

    /**
     * The progress bar
     */
    private ProgressBar progressBar;

    /**
     * The scrolly position
     */
    private int scrollY = 0;

    /**
     * Set once forced landscape has been requested, so a rerun of loadContent (for example after
     * attendee login) does not request it again; it is saved and restored with the instance state.
     */
    private boolean landscapeRequested;

    /**
     * Bundle key under which onSaveInstanceState stores landscapeRequested and onViewCreated reads
     * it back.
     */
    private String landscapeRequestedKey = "LANDSCAPE_REQUESTED_KEY";

    /**
     * Bundle key under which onSaveInstanceState stores the url field and onViewCreated restores
     * it.
     */
    private String urlKey = "URL_KEY";

    /**
     * Pending callback for the page's file input, in Uri-array form; once answered with a result
     * or null it is set back to null so it is never answered twice.
     */
    private ValueCallback<Uri[]> filePathCallback;

    /**
     * Single-Uri form of the pending upload callback, answered in onActivityResult and
     * answerChooserWithNothing in the same way as filePathCallback.
     */
    private ValueCallback<Uri> uploadMessage;

    /**
     * Absolute path of the camera's output file with a "file:" prefix; onActivityResult returns it
     * when an OK result carries no data Uri.
     */
    private String cameraPhotoPath;

    /**
     * The page's name for analytics: the database and the URL of the page
     */
    private String pageIdentifier;

    /**
     * Content Uri for the camera output file, handed to Util.revokeUriPermission along with the
     * result intent in onActivityResult.
     */
    private Uri cameraPhotoUri;

    /**
     * Checks and requests the camera permission before launchCameraIntent runs; denial replies
     * arrive with request code 8.
     */
    private DangerousPermissionHelper cameraPermissionHelper =
            new DangerousPermissionHelper(Manifest.permission.CAMERA);

    /**
     * Checks and requests the storage permission before the gallery pick; replies arrive with
     * request code 7.
     */
    private DangerousPermissionHelper storagePermissionHelper =
            new DangerousPermissionHelper(Manifest.permission.WRITE_EXTERNAL_STORAGE);

    /**
     * Sets pageIdentifier only when the arguments hold a non-empty EXTRA_URL, otherwise leaving
     * its previous value; for example db "main" and URL "x.org" give "main/Browser/x.org".
     */
    @Override
    protected void initViews() {

        // get the page from the bundle
        Bundle b = getArguments();

        if (b != null && b.containsKey("com.selbero.azimov.fragments.WebView_F.EXTRA_URL")
                && !TextUtils.isEmpty(b.getString("com.selbero.azimov.fragments.WebView_F.EXTRA_URL"))) {
            // prefix with the db
            this.pageIdentifier = Model.getDbName() + "/Browser/" + b.getString("com.selbero.azimov.fragments.WebView_F.EXTRA_URL");
        }


    }

    /**
     * Show the select image option picker
     */
    private void showImageSourceDialog() {
        // The positions 0, 1 and 2 of these labels are the indices the click switch below tests.
        final String[] items = {
                getString(R.string.camera),
                getString(R.string.gallery),
                getString(R.string.cancel)
        };


        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        builder.setTitle(R.string.post_photo);
            // Tapping an item dismisses rather than cancels the dialog, so the cancel listener
            // does not fire and the chooser callback stays pending until onActivityResult or a
            // failure path answers it.
            builder.setItems(items, (dialog, item) -> {
                switch (item) {
                    case 0: {
                        // The camera starts at once only with permission already granted;
                        // otherwise the request carries code 8, and onRequestPermissionsResult
                        // resumes from there.
                        if (cameraPermissionHelper.arePermissionsGranted()) {
                            launchCameraIntent();
                        }
                        else {
                            cameraPermissionHelper
                                    .requestPermissionsWithMessage(R.string.error_message_camera_take_photo, WebView_Fragment.this, 8);
                        }
                        break;
                    }
                    case 1: {
                        // The gallery pick needs the storage permission; its result returns with
                        // request code 1, which onActivityResult handles alongside the camera
                        // code.
                        if (storagePermissionHelper.arePermissionsGranted()) {
                            // take from gallery, but use the pick image intent
                            ImageUtil.pickImage(WebView_Fragment.this, 1);
                        }
                        else {
                            storagePermissionHelper
                                    .requestPermissionsWithMessage(R.string.error_message_camera_storage, WebView_Fragment.this, 7);
                        }
                        break;
                    }
                    default: {
                        // Uses cancel() rather than dismiss() so the cancel listener below fires
                        // and the page's file input receives null.
                        dialog.cancel();
                        break;
                    }
                }
            });

        // Also fires on back press or an outside touch, so every way of abandoning the dialog
        // answers the pending chooser with null.
        builder
            .setOnCancelListener((DialogInterface dialog) -> answerChooserWithNothing());

        builder.show();
    }

    /**
     * Starts the camera only when ImageUtil returned both an intent and a target file. The file's
     * Uri and "file:" path are stored before launch because onActivityResult needs them when the
     * camera returns. On failure it shows the error message as a toast and answers the chooser
     * with null.
     */
    private void launchCameraIntent() {
        // ensure the app has a cache folder for the camera to use
        ImageUtil.OpenCameraResult openCameraResult =
                ImageUtil.openCameraIntent(requireContext(), getString(R.string.cache_webview));
        if (openCameraResult.intent != null && openCameraResult.file != null) {
            cameraPhotoUri = Util.getFileUri(Controller
                    .getAppContext(), openCameraResult.file);
            cameraPhotoPath = "file:" + openCameraResult.file.getAbsolutePath();
            startActivityForResult(openCameraResult.intent, CAMERA_CAPTURE_REQUEST_CODE);
        }
        else {
            // notify
            AlertUtil
                    .newToastBuilder()
                    .setText(openCameraResult.errorMessage)
                    .show();
            // Without this the page's file input would stay waiting after the camera could not be
            // opened.
            answerChooserWithNothing();
        }
    }

    /**
     * Answers a pending chooser callback with null, so the page is not left waiting for a result.
     */
    private void answerChooserWithNothing() {
        // Each callback is cleared right after answering, so a later result or cancel cannot
        // answer it a second time.
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(null);
            filePathCallback = null;
        }
        if (uploadMessage != null) {
            uploadMessage.onReceiveValue(null);
            uploadMessage = null;
        }
    }

    /**
     * Load the content
     */
    protected void loadContent() {

        // get the navigation object
        Nav nav = getNavigation();
        // Nothing is loaded without navigation data or an attached activity.
        if (nav == null) {
            return;
        }

        Activity activity = getActivity();

        if (activity == null) {
            return;
        }

        // are we just opening in the external browser?
        if (nav.isOpenExternally()) {
            // send the analytics
            Product
                    .getInstance()
                    .getAppComponent(AnalyticsComponent.class)
                    .getTrackUseCase()
                    .track(new TopExternalTrackEvent(nav), WebViewTrackHandler.INSTANCE);

            // External path: the event is tracked, the target URL is passed through the
            // UrlAuthReplacer, and the URL is handed to whichever app handles ACTION_VIEW.
            Context context = Controller
                    .getAppContext();

            UrlAuthReplacer urlReplacer = Product
                    .getInstance()
                    .getUrlAuthReplacer();

            // get the real URL
            String url = urlReplacer.replaceAuth(context, nav.getTargetUrl());

            // open in the external browser
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Queries the handlers so that, when no activity can open the URL, the fallback URL
            // (also passed through replaceAuth) is used instead; an empty fallback keeps the
            // original URL.
            List<ResolveInfo> activities = context.getPackageManager().queryIntentActivities(intent, 0);

            // get the fall back URL
            String fallbackUrl = nav.getFallbackUrl();
            if (activities.size() == 0 && !TextUtils.isEmpty(fallbackUrl)) {
                intent.setData(Uri.parse(urlReplacer.replaceAuth(context, fallbackUrl)));
            }

            // open the view
            startActivity(intent);

            // Finishes the hosting activity after the launch. The activity is fetched again inside
            // the posted task because the fragment may have detached by the time it runs.
            Util.runOnMainThread(() -> {
                Activity a = getActivity();
                if (a != null) {
                    a.finish();
                }
            });

            // Returns so that none of the in-app loading below runs for an external link.
            return;
        }

        // do we need to hide the action bar?
        if (nav.isHideActionbar() && activity instanceof AppCompatActivity) {
            // Hides the action bar and also hides the view_padding view. onPause shows the padding
            // again and onStop shows the action bar again.
            AppCompatActivity compatActivity = (AppCompatActivity) activity;

            // hide the action bar
            ActionBar actionBar = compatActivity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
            View view = activity.findViewById(R.id.view_padding);
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }

        // should we force landscape?
        if (nav.isForceLandscape() && !landscapeRequested) {
            // Requested at most once per fragment instance thanks to landscapeRequested, even
            // though loadContent reruns on attendee login.
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            landscapeRequested = true;
        }

        // set the URL
        this.url = nav.getTargetUrl();

        // get the bundle filename
        String bundleFilename = nav.getBundleFilename();

        // does the bundle file exist? check assets folder
        if (!TextUtils.isEmpty(bundleFilename)) {
            try {
                String[] fileNames = getResources().getAssets()
                        .list("html");

                if (fileNames != null) {
                    if (Arrays.asList(fileNames).contains(bundleFilename + ".html")) {
                        // create a url for the bundle
                        url = "file:///android_asset/html/" + bundleFilename + ".html";
                    }
                }
            }
            catch (IOException e) {
                // An unreadable asset folder is only logged, and the navigation's target URL is
                // kept.
                Log.verbose(TAG, e.getMessage());
            }
        }

        // grab from global value, or the INFO
        if (TextUtils.isEmpty(url)) {
            // An empty target falls back first to the default URL from INFO, then to its fallback
            // URL. If both are empty, the inline HTML and content page branches below are tried.
            url = INFO.defaultWebviewUrl();
        }
        if (TextUtils.isEmpty(url)) {
            url = INFO.fallbackWebviewUrl();
        }

        // is the URL populated?
        if (!TextUtils.isEmpty(url)) {
            // get the real URL
            url = Product
                    .getInstance()
                    .getUrlAuthReplacer()
                    .replaceAuth(getAppContext(), url);

            if (url.contains(".pdf") && CONFIG.webviewOpenPdfInGoogleDrive()) {
                // use google drive to render the PDF
                url = "https://drive.google.com/viewerng/viewer?embedded=true&url=" + url;
            }

            // is a twitter page? use mobile channel where possible
            if (url.contains("twitter.com")) {

                // grab again from nav, as the url previously may have replace the phrase twitter
                String twitterUrl = nav.getTargetUrl();

                // is this a twitter url?
                if (twitterUrl.contains("twitter.com")) {
                    // change over to mobile for twitter
                    int idx = twitterUrl.indexOf("twitter.com");
                    twitterUrl = "http://mobile.twitter.com/" + twitterUrl.substring(idx + 11);

                    // replace the double slash over
                    if (twitterUrl.contains("//#!/")) {
                        twitterUrl = twitterUrl.replace("//#!/", "/");
                    }

                    // set working user agent
                    webView.getSettings().setUserAgentString("Mozilla/5.0 (Linux; U; Android 2.0; en-us; Droid Build/ESD20) AppleWebKit/530.17 (KHTML, like Gecko) Version/4.0 Mobile Safari/530.17");
                }

                // load on the webview
                loadUrlWithData(twitterUrl, null);

            }
            else if (isMediaUrl(url)) {
                // Media URLs go to the VideoView instead of the WebView; the back-navigation flag
                // and post data are not applied on this path.
                playVideo(Uri.parse(url));
            }
            else {
                // set whether back navigation is enabled or not
                webView.backNavigationEnabled = nav.getCanGoBack();

                // get the post data
                String data = nav.getPostData();

                // load the data
                loadUrlWithData(url, data);
            }
        }
        else if (!TextUtils.isEmpty(nav.getHtml())) {
            // load the inline html
            this.webView.loadDataWithBaseURL("file:///android_asset/", nav.getHtml(), "text/html", "utf-8", null);
        }
        else if (nav.getPage() > -1) {
            // grab the page
            final HtmlPage page = new HtmlPage(nav.getPage());

            // get the html file
            final File htmlFile = page.getHtmlFile();

            // does the file exist?
            if (htmlFile.exists()) {
                // load the file
                webView.loadUrl(htmlFile.toURI().toString());
            }
            else {
                // The page file is missing, so its content is read on the disk thread. Links
                // starting "/// are pointed at the app URL scheme, for example "///page/3 becomes
                // "<scheme>:///page/3. The result is written to htmlFile and the load is posted
                // back; null content loads nothing.
                ThreadManager
                        .diskManager()
                        .execute(() -> {
                            // get the content
                            String html = page.getContent();

                            // null?
                            if (html != null) {
                                // point root-relative links at the app url scheme
                                html = html.replaceAll("\"\\/\\/\\/", "\"" + getString(R.string.app_url_scheme) + ":///");

                                // save as a file
                                try (BufferedSink sink = Okio.buffer(Okio.sink(htmlFile))) {
                                    // write the file
                                    sink.writeUtf8(html);

                                    // load the file
                                    Util.runOnFragmentThread(this, () -> {
                                        // Posted to the fragment's thread because WebView methods
                                        // must be called on the UI thread, not the disk thread.
                                        webView.loadUrl(htmlFile.toURI().toString());
                                    });
                                }
                                catch (IOException ex) {
                                    // A failed write is only logged, and the WebView is left
                                    // without this page.
                                    Log.verbose(TAG, ex.getMessage());
                                }
                            }


                        });
            }

        }

    }

    /**
     * Track the page view
     */
    protected void trackScreenView() {
        // Chooses the screen-view type: external links first, then stored content pages (a page
        // index above -1), otherwise embedded web. The activity is held through a WeakReference.
        // onResume calls this, so every resume records a view.
        Nav nav = getNav();
        if (nav != null) {
            // get the impl
            WebScreenView impl;

            if (nav.isOpenExternally()) {
                impl = new ExternalWebScreenView(nav, new WeakReference<>(getActivity()));
            }
            else if (nav.getPage() > -1) {
                impl = new ContentPageScreenView(nav, new HtmlPage(nav.getPage()), new WeakReference<>(getActivity()));
            }
            else {
                impl = new EmbeddedWebScreenView(nav, new WeakReference<>(getActivity()));
            }

            // track the page view
            ScreenViewUtil.trackScreenView(impl);
        }
    }

    /**
     * Returns true if is a media url
     *
     * @param url to test
     * @return true if video
     */
    protected boolean isMediaUrl(String url) {
        return (url.endsWith(".m3u8") || url.startsWith("rtsp://") || url.endsWith(".mp4"));
    }

    /**
     * Play video
     *
     * @param vidUri the video to play
     */
    protected void playVideo(Uri vidUri) {
        Util.isDualPane(getActivity());

        // turn off webview
        webView.setVisibility(View.GONE);

        // turn on video view
        videoView.setVisibility(View.VISIBLE);

        // embed the media controller
        videoView.setVideoURI(vidUri);
        // Anchored to the VideoView so the playback controls appear over it.
        final MediaController mediaController = new MediaController(getActivity());
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);

        // show a progress dialog
        final ProgressDialog dialog = ProgressDialog
                .show(getActivity(), getString(R.string.loading), getString(R.string.initialise_video), true);

        // On a playback error the WebView comes back, the VideoView hides and the loading dialog
        // is dismissed. Returning false lets VideoView carry on with its own default error
        // handling.
        videoView
                .setOnErrorListener((MediaPlayer mp, int what, int extra) ->
                {
                    // bring back the webview
                    webView.setVisibility(View.VISIBLE);

                    // hide the video view
                    videoView.setVisibility(View.GONE);

                    // hide dialog
                    dialog.dismiss();

                    // minimise the player
                    Util.isSlavePaneShown(getActivity());

                    // return false
                    return false;
                });

        // before we start
        videoView
                .setOnPreparedListener((MediaPlayer mp) ->
                {
                    // hide the dialog
                    dialog.dismiss();

                    // start the video
                    mp.start();
                });

    }

    /**
     * Reloads through loadContent whenever an attendee login event is delivered on the bus, so a
     * force-login page that skipped loading can now load.
     */
    @Subscribe
    public void onAttendeeLogin(AttendeeApi.OnAttendeeLogin event) {
        // reload the content
        loadContent();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Required for onCreateOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // is the browser app allowed?
        if (CONFIG.openInBrowserMenuOption()) {

            // do we have a URL?
            if (!TextUtils.isEmpty(url)) {

                // tint the browser icon
                final Drawable drawable = ContextCompat.getDrawable(requireActivity(), R.drawable.ic_menu_chrome);
                Theme.applyTint(getAppContext(), drawable, R.color.actionbar_icon);

                // add the menu item
                menu.add("View in Browser").setIcon(drawable).setOnMenuItemClickListener((MenuItem item) -> {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Util.ensureHttpPrefix(url))));
                    return true;
                }).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates the layout; the views are looked up in onViewCreated and again in
        // restoreState.
        return inflater.inflate(R.layout.fragment_webview, container, false);
    }

    @Override
    public void onPause() {

        // turn the padding back on
        View view = getActivity().findViewById(R.id.view_padding);
        // Shows view_padding again, undoing the hide that loadContent applies when the action bar
        // is hidden.
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }

        try {

            // Calls WebView.onPause through reflection. Any exception is swallowed, including the
            // one invoke throws when webView is still null, so pausing the fragment cannot fail
            // here.
            Class.forName("android.webkit.WebView").getMethod("onPause", (Class[]) null)
                    .invoke(webView, (Object[]) null);
        }
        catch (Exception e) {
            // ignore
        }

        // invoke onpause
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Handles the codes issued from showImageSourceDialog. On grant it continues the chosen
        // action; on denial it asks again with the explanatory message. The chooser callback stays
        // pending throughout.
        switch (requestCode) {
            case 7: {
                if (storagePermissionHelper.allGranted(grantResults)) {
                    ImageUtil.pickImage(this, 1);
                }
                else {
                    storagePermissionHelper
                            .requestPermissionsWithMessage(R.string.error_message_camera_storage, this, 7);
                }
                break;
            }
            case 8: {
                if (cameraPermissionHelper.allGranted(grantResults)) {
                    launchCameraIntent();
                }
                else {
                    cameraPermissionHelper
                            .requestPermissionsWithMessage(R.string.error_message_camera_take_photo, this, 8);
                }
                break;
            }
            default: {
                // no-op
                break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles both the camera and gallery results. A data Uri in the result wins; without one
        // the stored camera path is used, so a camera returning OK with no data gives
        // [file:/…/photo.jpg]. A result that is not OK answers null.
        if (requestCode == CAMERA_CAPTURE_REQUEST_CODE || requestCode == 1) {
            if (data != null) {
                Util.revokeUriPermission(data, cameraPhotoUri);
            }
            // The array form takes priority, so at most one of the two callbacks is answered per
            // result, and it is cleared afterwards.
            if (filePathCallback != null) {
                Uri[] results = null;
                if (resultCode == Activity.RESULT_OK) {
                    if (data == null || data.getData() == null) {
                        if (cameraPhotoPath != null) {
                            results = new Uri[]{Uri.parse(cameraPhotoPath)};
                        }
                    }
                    else {
                        results = new Uri[]{Uri.parse(data.getDataString())};
                    }
                }
                filePathCallback.onReceiveValue(results);
                filePathCallback = null;
            }
            else if (uploadMessage != null) {
                Uri result = null;
                if (resultCode == Activity.RESULT_OK) {
                    if (data == null || data.getData() == null) {
                        if (cameraPhotoPath != null) {
                            result = Uri.parse(cameraPhotoPath);
                        }
                    }
                    else {
                        result = Uri.parse(data.getDataString());
                    }
                }
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        try {

            // Mirrors onPause by resuming the WebView through reflection and ignoring any failure;
            // trackScreenView then runs on every resume.
            Class.forName("android.webkit.WebView").getMethod("onResume", (Class[]) null)
                    .invoke(webView, (Object[]) null);
        }
        catch (Exception e) {
            // ignore
        }

        // track the page view
        trackScreenView();
    }

    /**
     * Stores landscapeRequested and url for onViewCreated, and webView.saveState adds the
     * WebView's history, which restoreState later passes to webView.restoreState. webView must
     * already be assigned.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // append data to the bundle
        outState.putBoolean(landscapeRequestedKey, landscapeRequested);

        // save the url
        outState.putString(urlKey, url);

        webView.saveState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        if (videoView != null) {
            videoView.stopPlayback();

            // is the slave pane shown
            Util.isSlavePaneShown(getActivity());
        }

        if (webView != null) {
            // Remembers the scroll offset; CustomWebViewClient.onPageFinished scrolls back to it
            // after the next page load.
            scrollY = webView.getScrollY();
        }

        // remove the forced orientation
        if (!landscapeRequested) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            landscapeRequested = false;
        }

        // Shows the action bar again in case loadContent hid it. The host must be an
        // AppCompatActivity, or this cast throws.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.show();
        }

        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        // Looks up the views, then restores landscapeRequested and url from the keys written in
        // onSaveInstanceState, each only if present.
        videoView = (VideoView) view.findViewById(R.id.videoview);
        webView = (AzimovWebView) view.findViewById(R.id.webview);
        progressBar = (ProgressBar) view.findViewById(R.id.webview_progress);

        // set the colours
        view.setBackgroundColor(Color.BLACK);

        // are we recovering the bundle
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(landscapeRequestedKey)) {
                this.landscapeRequested = savedInstanceState.getBoolean(landscapeRequestedKey);
            }
            if (savedInstanceState.containsKey(urlKey)) {
                this.url = savedInstanceState.getString(urlKey);
            }
        }


    }

    /**
     * Asset and file URLs keep their scheme; any other URL gets an http prefix from
     * Util.ensureHttpPrefix. Non-empty data is Base64-encoded with DEFAULT flags, which wrap lines
     * at 76 characters, and sent as the POST body. Null or empty data loads the URL with a plain
     * loadUrl.
     */
    public void loadUrlWithData(String url, String data) {
        // format the url (a bundled page's file:///android_asset/ address stays as it is)
        url = url.startsWith("file:") ? url : Util.ensureHttpPrefix(url);

        // load the data
        if (data != null && data.length() != 0) {
            // this is b64 encoded data to post
            webView.postUrl(url, Base64.encode(data.getBytes(), Base64.DEFAULT));
        }
        else {
            // just load the URL
            webView.loadUrl(url);
        }
    }

    /**
     * Runs initViews, finds the WebView and progress bar again, and configures settings and
     * listeners before loading. With force-login and no sync account it triggers activation
     * instead of loading. Otherwise saved WebView state is restored, and loadContent runs only
     * when webView.restoreState returns null, meaning nothing was restored.
     */
    @Override
    @SuppressLint({
            "SetJavaScriptEnabled",
            "ClickableViewAccessibility"
    })
    protected void restoreState(Bundle savedInstanceState) {

        // read the arguments
        initViews();

        // load the webview
        webView = (AzimovWebView) getView().findViewById(R.id.webview);
        progressBar = (ProgressBar) getView().findViewById(R.id.webview_progress);

        // set custom user agent
        final String ua = CONFIG.userAgent();
        // An empty configured user agent leaves the WebView's default in place.
        if (!TextUtils.isEmpty(ua)) {
            // set the user agent
            webView.getSettings().setUserAgentString(ua);
        }
        // CustomWebViewClient routes links clicked inside the page; CustomWebChromeClient drives
        // the progress bar and file inputs.
        webView.setWebViewClient(new CustomWebViewClient());
        webView.setWebChromeClient(new CustomWebChromeClient());
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        // Keeps pinch zoom available while hiding the on-screen zoom buttons.
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(CONFIG.webviewEnableViewport());
        webView.requestFocus(View.FOCUS_DOWN);
        webView.setHorizontalScrollBarEnabled(true);
        webView.setVerticalScrollBarEnabled(true);

        // Applies only when offline caching is forced. Online, normal cache rules apply; offline,
        // cached copies are used even when stale. The mode is chosen once here and does not follow
        // later connectivity changes.
        if (CONFIG.webviewForceOfflineCaching()) {
            if (NetworkUtil.isOnline()) {
                webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            }
            else {
                webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            }
        }

        // Requests focus for the WebView on touch down or up if it lacks focus; returning false
        // leaves the touch for the WebView's own handling.
        webView.setOnTouchListener((View v, MotionEvent event) ->
        {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_UP:
                    if (!v.hasFocus()) {
                        v.requestFocus();
                    }
                    break;
            }
            return false;
        });

        // set the download listener
        webView.setDownloadListener((String url, String userAgent, String contentDisposition, String mimetype, long contentLength) -> {
            // Downloads are only logged; nothing is saved or opened.
            Log.verbose(TAG, "url: " + url + "\nmimetype: " + mimetype);
        });

        Nav navigation = getNavigation();
        if (navigation != null && navigation.isForceLogin()) {
            // Without a sync account, activation is triggered and nothing loads now;
            // onAttendeeLogin calls loadContent when a login event arrives.
            if (!AttendeeApi.getInstance().hasSyncAccount()) {
                // trigger activation
                AttendeeApi
                        .getInstance()
                        .onActivationNeeded(getActivity(), (AttendeeApi.OnAttendeeActivatedListener) null);
            }
            else if (webView.restoreState(savedInstanceState) == null) {
                // load the default save
                loadContent();
            }
        }
        else if (webView.restoreState(savedInstanceState) == null) {
            // load the default save
            loadContent();
        }
    }

    /**
     * The message/rfc822 type limits the chooser to apps that send email; the recipient goes in as
     * a one-element array under EXTRA_EMAIL.
     */
    protected Intent createEmailIntent(String to, String subject, String body, String cc) {
        final Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
        emailIntent.putExtra(Intent.EXTRA_TEXT, body);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(Intent.EXTRA_CC, cc);
        emailIntent.setType("message/rfc822");

        return emailIntent;
    }

    /**
     * Allow resume
     *
     * @return true if should resume
     */
    @Override
    public boolean shouldRegisterBusOnResume() {
        return true;
    }

    private class CustomWebChromeClient extends WebChromeClient {

        /**
         * Last progress value acted on, starting at 0; repeated values are ignored.
         */
        private int lastProgress;

        /**
         * While not paused, the bar is shown when progress leaves 0, updated below 100 and hidden
         * at 100; for example 0 then 30 shows it at 30, and 30 then 100 hides it. While paused it
         * is hidden.
         */
        @Override
        public void onProgressChanged(WebView webView, int progress) {
            super.onProgressChanged(webView, progress);

            // only show progress while not paused
            if (!paused) {
                if (progress != lastProgress) {
                    if (lastProgress == 0) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    if (progress < 100) {
                        progressBar.setProgress(progress);
                    }
                    else {
                        progressBar.setVisibility(View.GONE);
                    }

                    lastProgress = progress;
                }
            }
            else {
                progressBar.setVisibility(View.GONE);
            }
        }

        /**
         * Answers any earlier pending callback with null before storing the new one, so at most
         * one chooser is pending. Returning true means this fragment now owns the callback, and
         * the dialog flow answers it later.
         */
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                WebChromeClient.FileChooserParams fileChooserParams) {
            if (WebView_Fragment.this.filePathCallback != null) {
                WebView_Fragment.this.filePathCallback.onReceiveValue(null);
                WebView_Fragment.this.filePathCallback = null;
            }
            WebView_Fragment.this.filePathCallback = filePathCallback;

            showImageSourceDialog();
            return true;
        }
    }

    protected class CustomWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // do the scroll
            if (scrollY != 0) {
                view.scrollTo(0, scrollY);
            }
        }

        /**
         * The checks run in a fixed order. mailto opens an email app and reloads the page. Media,
         * app-scheme, tel and Play Store links then go to Util handlers, and an app whose filter
         * claims the URL's authority comes next. PDFs open outside the app or through the Drive
         * viewer, and everything else loads in this WebView. It returns false only when the
         * activity is missing or finishing.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            if (url.startsWith("mailto:")) {

                Activity activity = getActivity();

                if (activity != null) {

                    MailTo mt = MailTo.parse(url);
                    activity.startActivity(createEmailIntent(mt.getTo(), mt.getSubject(), mt.getBody(), mt.getCc()));
                    view.reload();
                    return true;
                }
            }

            Uri uri = Uri.parse(url);

            Activity activity = getActivity();
            if (activity == null || activity.isFinishing()) {
                return false;
            }

            // should this be open in the media player?
            if (isMediaUrl(url)) {
                // Media links open through OpenWebSite with the action bar hidden and landscape
                // forced, instead of playing in this fragment.
                Util.OpenWebSite currentTab = Util.OpenWebSite.forUrl(getActivity(), url);
                currentTab.enableHideActionbar();
                currentTab.setForceLandscape(true);
                currentTab.open();

                return true;
            }
            else if (getString(R.string.app_url_scheme).equalsIgnoreCase(uri.getScheme())) {
                Util.OpenWebSite website = Util.OpenWebSite.forUrl(getActivity(), url);
                website.open();
                return true;
            }
            else if (url.startsWith("tel:")) {
                Util
                        .dial(getActivity(), getString(R.string.phone), uri);
                return true;
            }
            else if (url.startsWith("https://play.google.com/store/apps/details?id=")) {
                Util.OpenWebSite website = Util.OpenWebSite.forUrl(getActivity(), url);
                // Play Store detail links open with asking before opening turned off.
                website.setAskBeforeOpening(false);
                website.open();

                return true;
            }


            // is the app targeted by this URL?
            final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            ResolveInfo info = activity.getPackageManager().resolveActivity(intent, PackageManager.GET_RESOLVED_FILTER | PackageManager.MATCH_DEFAULT_ONLY);
            // Only a resolved activity whose matched filter lists this URL's authority takes the
            // link. A filter without authorities, such as a browser's generic http filter, leaves
            // the link in the WebView.
            if (info != null && info.filter != null && info.filter.hasDataAuthority(uri)) {
                // open the activity and do not display the webview
                activity.startActivity(intent);
                return true;
            }

            // should we check the URL and see if it is a PDF?
            if (url.contains(".pdf") && !url.contains("drive.google.com/viewerng/viewer?")) {

                // is configured to open in google drive?
                if (!CONFIG.webviewOpenPdfInGoogleDrive()) {
                    // Without the Drive setting the PDF opens through Util.openPdfFromUrl. With
                    // it, the URL is wrapped and falls through to load here; viewer URLs are
                    // excluded above so they are not wrapped twice.
                    Util.openPdfFromUrl(url, getActivity());
                    return true;
                }
                else {
                    // use google drive to render the PDF
                    url = "https://drive.google.com/viewerng/viewer?embedded=true&url=" + url;
                }

            }

            // format the url
            url = Util.ensureHttpPrefix(url);

            // Loads the link in this WebView and returns true, so the WebView's own handling of
            // the original URL is cancelled.
            view.loadUrl(url);

            return true;
        }
    }
}
