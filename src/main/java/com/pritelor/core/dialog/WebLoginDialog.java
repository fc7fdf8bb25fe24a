package com.pritelor.core.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selbero.azimov.R;
import com.selbero.azimov.view.AzimovWebView;

/**
 * a dialog wrapping a web view with a single and static layout
 */
public class WebLoginDialog extends Dialog {

  private final String url;
  private final Listener listener;

  private ProgressBar progressBar;
  private WebView webView;
  private TextView titleView;
  /**
   * Set once by dismiss(). The cancel paths check it so onCancelled is not reported after the
   * dialog was already closed.
   */
  private boolean dismissed;

  public WebLoginDialog(final Activity activity, final String url, final Listener listener) {
    super(activity, R.style.Theme_AzimovTheme_Light_NoTitleBar);
    setOwnerActivity(activity);

    this.url = url;
    this.listener = listener;

    setOnCancelListener(new OnCancelListener() {
      @Override
      public void onCancel(DialogInterface dialog) {
        if (listener != null)
          listener.onCancelled();
      }
    });
  }

  /**
   * prevent calling several times dismiss()
   */
  @Override
  public void dismiss() {
    // The URL match, load error, HTML match and back key can each reach dismiss(). Only the first
    // call reaches super.dismiss().
    if (!dismissed) {
      dismissed = true;
      super.dismiss();
    }
  }

  @Override
  public void onBackPressed() {
    webView.stopLoading();
    // Back reports onCancelled only if nothing dismissed the dialog earlier. The dismiss() below
    // then sets the flag, so onDetachedFromWindow does not report it a second time.
    if (!dismissed) {

      if (listener != null)
        listener.onCancelled();
    }
    dismiss();
  }

  @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.web_login_dialog);

    titleView = (TextView) findViewById(R.id.tv_url);
    progressBar = (ProgressBar) findViewById(R.id.pb_loading);

    webView = (AzimovWebView) findViewById(R.id.wv_web_view);
    webView.setWebViewClient(new AuthWebViewClient());
    webView.getSettings().setSupportZoom(true);
    webView.getSettings().setBuiltInZoomControls(true);
    webView.getSettings().setJavaScriptEnabled(true);
    // Exposes getHTML to page scripts as window.HtmlGetter. onPageFinished injects a script that
    // calls it.
    webView.addJavascriptInterface(new MyJavaScriptInterface(), "HtmlGetter");

    Window window = getWindow();
    if (window != null) {
      window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    webView.loadUrl(url);
  }

  @Override
  public void onDetachedFromWindow() {
    super.onDetachedFromWindow();

    // Reports a cancellation when the window goes away without dismiss() having run first.
    if (!dismissed) {

      if (listener != null)
        listener.onCancelled();
    }
  }

  private class AuthWebViewClient extends WebViewClient {

    /**
     * here a good timing for showing the web page
     */
    @Override
    public void onPageFinished(WebView view, String url) {
      super.onPageFinished(view, url);

      // Views are touched only while the dialog is open. The HTML fetch below runs either way.
      if (!dismissed) {
        progressBar.setVisibility(View.GONE);
        titleView.setText(view.getTitle());
      }

      if (listener != null && listener.shouldFetchHtml(view, url)) {
        // Runs script in the loaded page that passes the html element's markup, rewrapped in html
        // tags, to MyJavaScriptInterface.getHTML.
        webView.loadUrl("javascript:window.HtmlGetter.getHTML('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");
      }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {

      // onUrlLoading is checked here as well as in shouldOverrideUrlLoading, because the latter is
      // not called for loadUrl. A listener may therefore see the same URL twice.
      if (listener != null && listener.onUrlLoading(view, url)) {
        view.stopLoading();
        WebLoginDialog.this.dismiss();
        return;
      }

      if (!dismissed) {
        progressBar.setVisibility(View.VISIBLE);
        titleView.setText(Uri.parse(url).getHost());
      }
      super.onPageStarted(view, url, favicon);
    }

    /**
     * dismiss the dialog on any loading error
     */
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
      super.onReceivedError(view, errorCode, description, failingUrl);

      if (listener != null) {
        listener.onReceivedError(view, errorCode, description, failingUrl);
      }

      WebLoginDialog.this.dismiss();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

      if ((listener != null && listener.onUrlLoading(view, url))) {
        WebLoginDialog.this.dismiss();
        return true;
      }
      return false;
    }
  }

  private class MyJavaScriptInterface {

    @JavascriptInterface
    public void getHTML(String html) {

      // A null payload, or false from onHtmlReceived, keeps the dialog open.
      if (html != null && listener != null && listener.onHtmlReceived(html)) {
        dismiss();
      }
    }
  }

  public interface Listener {

    /**
     * is a good place to dismiss the dialog for instance
     *
     * @return true when the url is fit to be a dismiss condition
     */
    boolean onUrlLoading(WebView view, String url);

    /**
     * called when a page fails to load; the dialog is dismissed afterwards
     * <br>
     * <br>SHOULD NOT be called upon the 'back' key pressed
     */
    void onReceivedError(WebView view, int errorCode, String description, String failingUrl);

    /**
     * called with the html of the loaded page, is a good place for instance to detect success keywords
     *
     * @return true if the html body fit to be a dismiss condition
     * <br>
     * <br>SHOULD NOT be called upon the 'back' key pressed
     */
    boolean onHtmlReceived(String html);

    /**
     * called when a page finished loading
     *
     * @return true to fetch the html of the page and pass it to {@link #onHtmlReceived(String)}
     */
    boolean shouldFetchHtml(WebView view, String url);

    /**
     * called when the dialog is cancelled or closed without having been dismissed
     */
    void onCancelled();
  }
}
