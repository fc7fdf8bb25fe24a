package com.selbero.azimov.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.net.MailTo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.pritelor.analytics.GenericAnalyticScreen;
import com.pritelor.config.CONFIG;
import com.pritelor.core.model.Product;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.maps.model.LatLng;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.dialogs.RatingDialogFragment;
import com.selbero.azimov.enums.FragmentPlacement;
import com.selbero.azimov.fragments.AzimovDialog_F;
import com.selbero.azimov.fragments.WebView_Fragment;
import com.selbero.azimov.interfaces.OnFinishListener;
import com.selbero.azimov.model.FileCacher;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.model.Prefs;
import com.selbero.azimov.model.PrefsGlobal;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.model.otto.OnProgressRunning;
import com.selbero.azimov.multievent.MultiEventMode;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.services.ThreadManager;
import com.selbero.azimov.util.alert.AlertUtil;
import com.selbero.azimov.util.alert.IAlertBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Global utility methods for the SDK.
 */
public class Util {

  /**
   * Logging tag.
   */
  private static final String TAG = "UTIL";
  /**
   * The cached UNIQUE_ID.
   */
  private static String uniqueId;

  private static boolean mainScreenInFront;

  public static String getAdvertisingId() {
    Context appContext = Controller.getAppContext();
    if (isPlayServicesAvailable(appContext)) {
      try {
        // getAdvertisingIdInfo blocks and throws IllegalStateException on the main thread, so call
        // this from a background thread. The method returns null when Play Services is missing,
        // the user limits ad tracking, or the lookup fails.
        final AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(appContext);
        if (!adInfo.isLimitAdTrackingEnabled()) {
          return adInfo.getId();
        }
      } catch (IOException
        | IllegalStateException
        | GooglePlayServicesNotAvailableException
        | GooglePlayServicesRepairableException e) {
        Log.warn(TAG, e.getMessage());
      }
    }

    return null;
  }

  public static void showActionBar(final FragmentActivity activity) {
    // Requires an AppCompatActivity. Any other FragmentActivity throws ClassCastException.
    final AppCompatActivity compatActivity = (AppCompatActivity) activity;
    final ActionBar actionBar = compatActivity.getSupportActionBar();
    if (actionBar != null && !actionBar.isShowing()) {
      actionBar.show();
    }
    final View paddingView = activity.findViewById(R.id.view_padding);
    if (paddingView != null) {
      paddingView.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Creates placeholders in string form ?,?,?,...
   *
   * @param count - the number of placeholders to create
   * @return the string of placeholders
   */
  public static String createPlaceholders(int count) {

    if (count < 1) {
      throw new RuntimeException("No placeholders invalid length");
    }

    // The length is exactly count*2-1. For example, count 3 gives "?,?,?", which is 5 characters.
    // A count below 1 throws instead of producing an empty list.
    StringBuilder sb = new StringBuilder(count * 2 - 1);
    sb.append("?");
    for (int i = 1; i < count; ++i) {
      sb.append(",?");
    }

    return sb.toString();
  }

  /**
   * Gets the version code of the application.
   *
   * @return the version code of the application
   */
  public static int getVersionCode() {

    Context context = Controller.getAppContext();

    // Stays 0 when the package info cannot be read.
    int versionCode = 0;
    try {
      PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
      versionCode = pInfo.versionCode;
    } catch (NameNotFoundException e) {
      Log.warn(TAG, "getVersionCode " + e.getMessage());
    }

    return versionCode;
  }

  /**
   * Gets the version name of the application.
   *
   * @return the version name of the application
   */
  public static String getVersionName() {

    Context context = Controller.getAppContext();

    String versionName = "";
    try {
      PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
      versionName = pInfo.versionName;
    } catch (NameNotFoundException e) {
      Log.warn(TAG, "getVersionName " + e.getMessage());
    }

    return versionName;
  }

  /**
   * Ensures that the specified string starts with http:// or https://
   *
   * @param url - the string to ensure
   * @return the new string that starts with http:// or https://
   */
  public static String ensureHttpPrefix(String url) {
    // The prefix check is case-sensitive. A null url is returned unchanged.
    if (url != null &&
      (!url.startsWith("http://") && !url.startsWith("https://"))) {
      url = "http://" + url;
    }
    return url;
  }

  /**
   * Returns whether Bluetooth is on.
   *
   * @return whether Bluetooth is on
   */
  @SuppressLint("MissingPermission")
  public static boolean isBluetoothEnabled() {
    try {
      final BluetoothAdapter bluetoothAdapter = getBluetoothAdapter();

      return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
    } catch (SecurityException exception) {
      Log.warn(TAG, exception.getMessage());
      return false;
    }
  }

  /**
   * Returns whether the APK is a debug build or not.
   *
   * @return whether the APK is a debug build
   */
  @Deprecated
  public static boolean isDebugMode() {
    return DebugUtil.isDebug();
  }

  /**
   * Returns whether the device is in landscape mode or not.
   *
   * @return whether the device is in landscape mode or not
   */
  public static boolean isLandscape() {
    return Controller.getAppContext().getResources().getConfiguration().orientation
      == Configuration.ORIENTATION_LANDSCAPE;
  }

  /**
   * Checks if the user has their device location is on, in order to determine if they can see
   * their own location
   *
   * @return A boolean to denote whether or not the location of the device is on.
   */
  public static boolean isLocationEnabled() {
    Context context =
      Controller.getInstance().getApplicationContext();
    int locationMode = 0;
    try {
      locationMode = Settings.Secure.getInt(context.getContentResolver(),
        Settings.Secure.LOCATION_MODE);
    } catch (Settings.SettingNotFoundException e) {
      Log.debug(TAG, e.getMessage());
    }
    // A missing setting leaves locationMode at 0, which is LOCATION_MODE_OFF, so the result is
    // false.
    return !(locationMode == Settings.Secure.LOCATION_MODE_OFF);
  }

  /**
   * Returns whether the current thread is the main thread or not.
   *
   * @return whether the current thread is the main thread or not
   */
  public static boolean isMainThread() {
    return Looper.getMainLooper().getThread() == Thread.currentThread();
  }

  /**
   * Returns whether a screen of the app is started (the process lifecycle is at least STARTED).
   */
  public static boolean isAppInForeground() {
    return androidx.lifecycle.ProcessLifecycleOwner.get().getLifecycle().getCurrentState()
        .isAtLeast(androidx.lifecycle.Lifecycle.State.STARTED);
  }

  /**
   * Returns whether the database is ready.
   */
  public static boolean isDatabaseReady() {
    final boolean multiDbPickerEnabled = CONFIG.multiDbPickerEnabled();
    // The database counts as ready when the picker is off, or once a database name has been
    // stored.
    return !multiDbPickerEnabled || PrefsGlobal.getInstance().contains("currentDbName");
  }

  /**
   * Returns whether the application is running on a tablet or not.
   *
   * @return whether the application is running on a tablet or not
   */
  public static boolean isTablet() {
    // True only when the screen resource qualifies as sw600 and tablet support is also enabled in
    // the config.
    return Controller
      .getAppContext()
      .getResources()
      .getBoolean(R.bool.screen_sw600)
      && CONFIG.enableTablet();
  }

  /**
   * Is tablet and is landscape mode.
   */
  public static boolean isTabletLandscape() {
    return isTablet() && isLandscape();
  }

  /**
   * Returns the flag set by {@link #setMainScreenInFront(boolean)}.
   */
  public static boolean isMainScreenInFront() {
    return mainScreenInFront;
  }

  /**
   * Returns the size of a pixel based on the density of the display.
   *
   * @param dip - the size in dip
   * @return the converted size in pixels
   */
  public static int dipToPixelsRounded(int dip) {
    Resources res = Controller.getAppContext().getResources();
    final DisplayMetrics metrics = res.getDisplayMetrics();
    final float density = metrics.density;
    // Adding 0.5 before the cast rounds to the nearest pixel for non-negative sizes. For example,
    // 3 dip at density 2.625 gives 7.875, which becomes 8.
    return (int) ((dip * density) + 0.5f);
  }

  /**
   * Opens the Android market on the specified package id.
   *
   * @param context                 - calling Activity or Context
   * @param googleMarketPackageName the package name of the needed APK
   */
  public static void openMarket(Context context, String googleMarketPackageName) {

    if (TextUtils.isEmpty(googleMarketPackageName)) {
      return;
    }

    Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
      + googleMarketPackageName));
    // Starting an activity from a non-Activity context requires NEW_TASK.
    if (!(context instanceof Activity)) {
      marketIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    context.startActivity(marketIntent);
  }

  /**
   * Returns whether the current device supports OpenGL es 2.0 or not.
   *
   * @param context - application context
   * @return whether the current device supports OpenGL es 2.0 or not
   */
  public static boolean supportsOpenGlEs2(Context context) {
    return getOpenGlEsMajorVersion(context) >= 2;
  }

  /**
   * Checks if a package is installed or not.
   *
   * @param context     - the application context
   * @param packageName - the package to check
   * @return whether the package is installed or not
   */
  public static boolean isPackageInstalled(Context context, String packageName) {

    try {
      context.getPackageManager().getApplicationInfo(packageName, 0);
      return true;
    } catch (NameNotFoundException e) {
      return false;
    }
  }

  /**
   * Get the bluetooth adapter
   *
   * @return the bluetooth adapter or <code>null</code> if Bluetooth is not supported
   */
  private static BluetoothAdapter getBluetoothAdapter() {
    final BluetoothManager bluetoothManager =
      (BluetoothManager) Controller.getAppContext().getSystemService(Context.BLUETOOTH_SERVICE);
    return bluetoothManager == null ? null : bluetoothManager.getAdapter();
  }

  /**
   * Returns whether the specified string is an http or https URL.
   *
   * @param url - the string to test
   * @return whether the string starts with http:// or https://
   */
  /**
   * True for a non-empty string of digits only, such as "25"
   */
  public static boolean isNumeric(String str) {
    return !TextUtils.isEmpty(str) && TextUtils.isDigitsOnly(str);
  }

  public static boolean isHttpUrl(String url) {
    return !TextUtils.isEmpty(url) && (url.startsWith("http://") || url.startsWith("https://"));
  }

  /**
   * Enables Bluetooth if supported.
   *
   * @param onFinishListener notified when Bluetooth has been successfully enabled or if an error
   *                         has occurred
   */
  @SuppressLint("MissingPermission")
  public static void enableBluetooth(OnFinishListener onFinishListener) {

    // The receiver is registered before enable() is called, so a fast state change cannot be
    // missed. It unregisters itself on the first ON/TURNING_ON (success) or OFF/TURNING_OFF
    // (failure) broadcast. ERROR and other states keep it listening.
    final BroadcastReceiver receiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        final int state =
          intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
        switch (state) {
          case BluetoothAdapter.STATE_ON:
          case BluetoothAdapter.STATE_TURNING_ON:
            if (onFinishListener != null) {
              onFinishListener.onFinish(true);
            }
            context.unregisterReceiver(this);
            break;

          case BluetoothAdapter.STATE_TURNING_OFF:
          case BluetoothAdapter.STATE_OFF:
            if (onFinishListener != null) {
              onFinishListener.onFinish(false);
            }
            context.unregisterReceiver(this);
            break;

          case BluetoothAdapter.ERROR:
          default:
            break;
        }
      }
    };

    final Context context = Controller.getAppContext();
    context.registerReceiver(receiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));

    // enable() runs on the disk executor, not the caller's thread. When there is no adapter, the
    // receiver is removed and the listener is not called.
    ThreadManager.diskManager().execute(() -> {
      try {
        final BluetoothAdapter adapter = getBluetoothAdapter();
        if (adapter == null) {
          context.unregisterReceiver(receiver);
        } else {
          final boolean enabled = adapter.isEnabled();
          // Already on, or enable() refused: no state broadcast follows, so the result is given
          // here.
          if (enabled || !adapter.enable()) {
            context.unregisterReceiver(receiver);
            Util.runOnMainThread(() -> {
              if (onFinishListener != null) {
                onFinishListener.onFinish(enabled);
              }
            });
          }
        }
      } catch (SecurityException securityException) {
        Log.warn(TAG, securityException.getMessage());
        context.unregisterReceiver(receiver);

        // The failure callback is posted to the main thread, the same thread on which the receiver
        // delivers its results.
        Util.runOnMainThread(() -> {
          if (onFinishListener != null) {
            onFinishListener.onFinish(false);
          }
        });
      }
    });
  }

  /**
   * Estimates the OpenGL es major version of the current devices.
   *
   * @param context - the application context
   * @return the estimated OpenGl es major version of the current device
   */
  private static int getOpenGlEsMajorVersion(Context context) {

    FeatureInfo[] systemAvailableFeatures = context.getPackageManager()
      .getSystemAvailableFeatures();
    if (systemAvailableFeatures != null && systemAvailableFeatures.length > 0) {
      for (FeatureInfo info : systemAvailableFeatures) {
        // The system reports the OpenGL ES entry as the feature with a null name. A reqGlEsVersion
        // of 0 means the version is undefined, so 1 is assumed. When no such entry exists the
        // method also falls back to 1.
        if (info.name == null) {
          return info.reqGlEsVersion != 0 ? getMajorVersion(info.reqGlEsVersion) : 1;
        }
      }
    }

    return 1;
  }

  /**
   * Opens the URL with a view intent in a new task.
   */
  public static void openUrlInBrowser(Context ctx, String url) {

    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    // NEW_TASK is always set, so any Context may be passed.
    browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    ctx.startActivity(browserIntent);
  }

  /**
   * Open URL intent for sending SMS.
   *
   * @param context - Context from which it was called
   * @param num     - number to send the sms
   * @param body    - sms body
   */
  public static void sendSms(Context context, String num, String body) {

    // send an sms to a phone
    Intent sendIntent = new Intent(Intent.ACTION_VIEW);
    sendIntent.setData(Uri.parse("sms:"));
    sendIntent.putExtra("sms_body", body);

    // With no number, the SMS app opens with the recipient left blank.
    if (num != null) {
      sendIntent.putExtra("address", num);
    }

    context.startActivity(Intent.createChooser(sendIntent, "Send SMS"));
  }

  /**
   * Returns the specified JSONArray object as an ArrayList of integers.
   *
   * @param jsonArray - the object to convert
   * @return the converted array
   */
  public static ArrayList<Integer> jsonToIntegerList(JSONArray jsonArray) {

    ArrayList<Integer> integers = new ArrayList<>(jsonArray.length());
    for (int i = 0; i < jsonArray.length(); ++i) {
      // optInt stores 0 for entries that are not numbers.
      integers.add(jsonArray.optInt(i));
    }

    return integers;
  }

  /**
   * Returns the common fields of the two sets.
   *
   * @param set1 - set 1 to intersect
   * @param set2 - set 2 to intersect
   * @return the common fields of the two sets
   */
  public static <T> Set<T> intersect(Set<T> set1, Set<T> set2) {

    // Builds a new set, so neither input is changed. Cost grows with the size of set1.
    Set<T> commonSet = new HashSet<>();
    for (T element : set1) {
      if (set2.contains(element)) {
        commonSet.add(element);
      }
    }

    return commonSet;
  }

  /**
   * Returns the specified JSONObject object as a Map object.
   *
   * @param jsonObject - the object to convert
   * @return the converted map
   */
  public static Map<String, String> jsonToMap(JSONObject jsonObject) {

    Map<String, String> map = new HashMap<>(jsonObject.length());
    Iterator<String> keysIterator = jsonObject.keys();
    while (keysIterator.hasNext()) {
      String key = keysIterator.next();
      // Non-string values are stored in their string form.
      map.put(key, jsonObject.optString(key));
    }

    return map;
  }

  /**
   * Returns whether the specified string is not empty.
   *
   * @param str - the string to test
   * @return whether the specified string is not empty
   */
  public static boolean isNotEmpty(String str) {
    return !TextUtils.isEmpty(str);
  }

  /**
   * Get a Uri for a file path that's present in the local cache.
   *
   * @param context  - calling context
   * @param filePath - absolute file path
   * @return a content Uri, or a file Uri below SDK version 24 when no content Uri is available
   */
  public static Uri getFileUri(Context context, java.io.File filePath) {

    String cacheDir = Model.getCacheDirPath(context);
    String filePathStr = filePath.toString();
    Uri uri;

    // Only files under the cache directory go through the FileProvider authority
    // "<package>.fileprovider". A path outside it, or one that getUriForFile rejects, yields null.
    if (filePathStr.startsWith(cacheDir)) {
      try {
        uri = FileProvider.getUriForFile(context,
          context.getPackageName()
            + ".fileprovider",
          filePath);
      } catch (IllegalArgumentException e) {
        uri = null;
      }
    } else {
      uri = null;
    }

    // A plain file Uri is a fallback only below API 24. From 24 on, the caller gets null instead.
    if (uri == null && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
      uri = Uri.fromFile(filePath);
    }

    return uri;
  }

  /**
   * Creates an Intent to handle the capture of an image for an EditText
   *
   * @param context   - a context object
   * @param localPath - a local filePath to store the image
   * @return returns an Intent to capture an image
   */
  public static Intent createImageCaptureIntent(Context context, java.io.File localPath) {

    // create the camera intent
    Intent photoIntent = null;
    Uri fileUri = getFileUri(context, localPath);

    // Returns null when no Uri could be made for the path, so callers must check before starting
    // the intent.
    if (fileUri != null) {
      photoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
      photoIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
      photoIntent.putExtra("return-data", true);
      photoIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }

    return photoIntent;
  }

  /**
   * Uses a Google Map URL to display the point in a map.
   */
  public static void openMap(Context context, LatLng position, String address) {
    // A position of exactly (0,0) is treated as unset, and the address is used instead.
    String mapUrl = "http://maps.google.com/maps?daddr="
      + ((position != null && (position.latitude != 0 || position.longitude != 0))
      ? (position.latitude + "," + position.longitude) : address);

    openUrlInBrowser(context, mapUrl);
  }

  /**
   * Uses the phone application to open the specified phone number.
   *
   * @param context - the context to open the intent
   * @param phone   - the phone number to call
   */
  public static void dialPhone(Context context, String phone, String chooseText) {
    Uri uri = Uri.parse("tel:" + phone);
    dial(context, chooseText, uri);
  }

  public static void dial(Context ctx, String chooseText, Uri uri) {
    Intent intent = new Intent(Intent.ACTION_DIAL, uri);
    Intent chooser = Intent.createChooser(intent, chooseText);
    ctx.startActivity(chooser);
  }

  /**
   * Opens the Android email client using the given email and subject and optional attachment.
   *
   * @param context        - the application context used to open the intent
   * @param emails         - the email addresses
   * @param subject        - the email subject
   * @param body           - the email body
   * @param attachment     - - the file to be attached
   * @param chooserMessage - an optional message to be displayed with the share sheet
   */
  public static void sendEmail(Context context, String[] emails, String subject,
    String body, java.io.File attachment, String chooserMessage) {

    Intent emailIntent = new Intent(Intent.ACTION_SEND);
    emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

    emailIntent.putExtra(Intent.EXTRA_EMAIL, emails);
    emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
    // A body counts as HTML only when it contains both the opening and closing html tags.
    if (body != null && body.contains("<html>") && body.contains("</html>")) {
      emailIntent.setType("text/html");
      emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(body));
    } else {
      emailIntent.setType("plain/text");
      // This second setType replaces the first, so the plain-text body is sent as message/rfc822.
      emailIntent.setType("message/rfc822");
      emailIntent.putExtra(Intent.EXTRA_TEXT, body);
    }

    if (attachment != null) {
      Uri uri = getFileUri(context, attachment);
      emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
      // Grants read access so the receiving mail app can open a FileProvider Uri.
      emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }

    // Use the default chooser title when no message is given
    if (!TextUtils.isEmpty(chooserMessage)) {
      // NEW_TASK on the chooser lets this be started from a non-Activity context.
      context.startActivity(
        Intent.createChooser(emailIntent, chooserMessage)
          .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
      );
    } else {
      context.startActivity(
        Intent.createChooser(
          emailIntent,
          context.getString(R.string.email)
        ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
      );
    }

  }

  /**
   * Open the Market page for current app.
   */
  public static void openMarketPage(Activity activity, String title) {
    // Try Google play
    Intent intent = new Intent(Intent.ACTION_VIEW,
      Uri.parse("market://details?id=" + activity.getPackageName()));

    activity.startActivity(Intent.createChooser(intent, title));
  }

  /**
   * Return a Class for the given key (eg a Fragment) or return the given defaultSimpleClass if not
   * value set.
   *
   * @param constant             representing key
   * @param defaultSimpleClass - default class
   * @return Class for key in drop down
   */
  @Deprecated
  public static Class<?> getClassForKey(String constant, Class defaultSimpleClass) {

    final String classString = com.selbero.azimov.Settings.getString(constant);

    Class<?> out;

    if (!TextUtils.isEmpty(classString)) {
      out = loadClass(classString);
    } else {
      out = defaultSimpleClass;
    }

    return out;
  }

  /**
   * Loads the specified class as an Object.
   *
   * @param className - the name of the class
   * @return null if not
   */
  @Deprecated
  public static Class<?> loadClass(String className) {
    Class<?> classEntry = null;
    if (!TextUtils.isEmpty(className)) {
      try {
        classEntry = Class.forName(className);
      } catch (ClassNotFoundException e) {
        Log.error(TAG, "Class " + className + " not found");
      }
    }

    return classEntry;
  }

  /**
   * Shows the soft keyboard for the specified text view.
   *
   * @param context - the context used to launch the intent
   * @param focused - the View that needs to be focused
   */
  public static void showKeyboard(Context context, View focused) {

    InputMethodManager imm = (InputMethodManager) context
      .getSystemService(Context.INPUT_METHOD_SERVICE);
    if (imm != null) {
      imm.showSoftInput(focused, InputMethodManager.SHOW_IMPLICIT);
    }
  }

  /**
   * Hides the soft keyboard for the specified text view.
   *
   * @param context - the application context
   * @param v       - the view that defines the window token to hide the keyboard
   */
  public static void hideKeyboard(Activity context, View v) {

    if (v != null) {
      IBinder token = v.getWindowToken();
      hideKeyboardFromWindow(context, token);
    }
  }

  /**
   * A null activity is ignored, so callers may pass the result of getActivity() directly.
   */
  public static void hideKeyboardFromWindow(Activity context, IBinder token) {
    if (context == null) {
      return;
    }

    InputMethodManager imm = (InputMethodManager) context
      .getSystemService(Context.INPUT_METHOD_SERVICE);
    if (imm != null) {
      imm.hideSoftInputFromWindow(token, 0);
    }
  }

  /**
   * Transitions from this Activity to the given new Activity (will finish this Activity).
   */
  public static void navigateTo(Activity ctx, Class<?> newActivity) {
    Intent intent = new Intent(ctx, newActivity);
    // The intent data and extras are carried over so the new activity sees the same launch
    // parameters.
    intent.setData(ctx.getIntent().getData());
    Bundle extras = ctx.getIntent().getExtras();
    if (extras != null) {
      intent.putExtras(extras);
    }

    // finish() only schedules the close, so starting the next activity afterwards still works.
    ctx.finish();
    ctx.startActivity(intent);
  }

  /**
   * Runs the given {@link Runnable} on the Fragment's UI thread.
   *
   * @param fragment - calling {@link Fragment}
   * @param runnable - {@link Runnable} to run
   * @return <code>true</code> if the task was run; <code>false</code> otherwise
   */
  public static boolean runOnFragmentThread(final Fragment fragment, final Runnable runnable) {
    // A true result only means the task was run or posted. The inner check can still skip the
    // runnable if the fragment detaches before the UI thread gets to it.
    if (fragment != null && !fragment.isDetached() && fragment.isAdded()) {
      return runOnActivityThread(fragment.getActivity(), new Runnable() {
        @Override
        public void run() {
          // Last check
          if (!fragment.isDetached() && fragment.isAdded()) {
            runnable.run();
          }
        }
      });
    } else {
      Log.warn(TAG, "runOnUiThread:cannot run task!");
      return false;
    }
  }

  /**
   * Runs the given {@link Runnable} on the Activity's UI thread.
   *
   * @param activity - calling {@link Activity}
   * @param runnable - {@link Runnable} to run
   * @return <code>true</code> if the task was run; <code>false</code> otherwise
   */
  @Deprecated
  public static boolean runOnActivityThread(Activity activity, Runnable runnable) {
    // Skip finishing activities
    if (activity != null && !activity.isFinishing()) {
      // Already on the main thread, the runnable runs right away and synchronously instead of
      // being queued.
      if (Util.isMainThread()) {
        runnable.run();
      } else {
        activity.runOnUiThread(runnable);
      }

      return true;
    } else {
      return false;
    }
  }

  /**
   * Helper method to run a Runnable on main thread. Runs the Runnable directly if we are already on
   * the main thread. If we are not, will post the Runnable to the event message queue.
   *
   * @param runnable - task to run
   */
  public static void runOnMainThread(Runnable runnable) {
    if (isMainThread()) {
      runnable.run();
    } else {
      new Handler(Looper.getMainLooper()).post(runnable);
    }
  }

  /**
   * Returns whether the master pane is not visible beside the slave pane while in landscape.
   */
  public static boolean isLandscapeSingle(Activity activity, FragmentPlacement placement) {
    // True only in landscape and only when the master pane is not shown beside the slave pane.
    return !Util.isMasterPaneVisible(activity, placement) && Util.isLandscape();
  }

  /**
   * Gets whether this application supports the dual-pane layout.
   */
  public static boolean isDualPane(Activity activity) {

    return activity != null
      && activity.getResources().getBoolean(R.bool.dual_pane)
      && activity.findViewById(R.id.frame_slave) != null && Util.isTablet();
  }

  /**
   * Gets whether the master pane is visible or not.
   *
   * @param placement - current FragmentPlacement
   */
  public static boolean isMasterPaneVisible(Activity activity, FragmentPlacement placement) {
    // A null placement counts as not SLAVE.
    return isSlavePaneShown(activity) && !FragmentPlacement.SLAVE.equals(placement);
  }

  public static boolean isSlavePaneShown(Activity activity) {

    // isDualPane has already confirmed that frame_slave exists, so findViewById cannot return null
    // here.
    return activity != null && isDualPane(activity)
      && activity.findViewById(R.id.frame_slave).isShown();
  }

  /**
   * Returns true if the configuration is being run on tablet while the master pane is not visible
   * beside the slave pane.
   */
  public static boolean isMasterOnlyTablet(Activity activity, FragmentPlacement placement) {
    return !isMasterPaneVisible(activity, placement) && Util.isTablet();
  }

  /**
   * Returns the dialog of the nearest showing {@link AzimovDialog_F} in the fragment hierarchy.
   */
  public static Dialog getDialog(Fragment frag) {
    if (frag == null) {
      return null;
    }

    if (frag instanceof AzimovDialog_F) {
      AzimovDialog_F dialogFrag = (AzimovDialog_F) frag;
      if (dialogFrag.isDialogShowing()) {
        return dialogFrag.getDialog();
      }
    }

    // Walks up the parent fragments until it finds a showing dialog. It returns null at the top of
    // the hierarchy.
    return getDialog(frag.getParentFragment());
  }

  /**
   * Sets the flag returned by {@link #isMainScreenInFront()}.
   */
  public static void setMainScreenInFront(boolean mainScreenInFront) {
    Util.mainScreenInFront = mainScreenInFront;
  }

  /**
   * Returns the size of the default display in pixels.
   *
   * @param context - calling Activity or Context
   * @return the width and height of the display
   */
  public static Pair<Integer, Integer> getScreenSize(Context context) {
    Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
      .getDefaultDisplay();
    Point size = new Point();
    display.getSize(size);
    int width = size.x;
    int height = size.y;
    return new Pair<>(width, height);
  }

  /**
   * Exports a PDF file to an external app.
   *
   * @param context - calling Activity or Context
   * @param pdfFile - pdfFile to export
   */
  public static void openPdf(Context context, java.io.File pdfFile) {
    if (context != null && pdfFile != null) {
      Uri pdfUri;
      Intent intent;

      String cacheDir = Model.getCacheDirPath(context);
      String pdfFileName = pdfFile.toString();

      // Cache files, and any file from API 24 on, are shared through the FileProvider with a read
      // grant. Other paths below API 24 are passed as a plain file Uri.
      if (pdfFileName.startsWith(cacheDir) || Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        try {
          pdfUri = FileProvider.getUriForFile(context,
            context.getPackageName()
              + ".fileprovider",
            pdfFile);
          intent = new Intent(Intent.ACTION_VIEW);
          intent.setDataAndType(pdfUri, "application/pdf");
          intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
            | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } catch (Exception e) {
          AlertUtil.newToastBuilder()
            .setText(e.getLocalizedMessage())
            .setDuration(IAlertBuilder.Duration.LONG)
            .show();
          return;
        }
      } else {
        pdfUri = Uri.fromFile(pdfFile);
        intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setDataAndType(pdfUri, "application/pdf");
      }

      // Checking for a viewer first avoids ActivityNotFoundException when no PDF app is installed.
      if (intent.resolveActivity(context.getPackageManager()) == null) {
        AlertUtil.newToastBuilder()
          .setText(R.string.err_missing_pdf_viewer)
          .setDuration(IAlertBuilder.Duration.LONG)
          .show();
      } else {
        Intent chooser = Intent.createChooser(intent, context.getString(R.string.open_using));
        // NEW_TASK lets a non-Activity context start the chooser.
        chooser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        context.startActivity(chooser);
      }
    }
  }

  /**
   * Revokes the read and write permissions granted on the Uri.
   *
   * @param data - Intent the permission was granted for
   * @param uri  - the Uri
   */
  public static void revokeUriPermission(Intent data, Uri uri) {
    if (data != null && uri != null) {
      Controller.getAppContext().revokeUriPermission(uri,
        Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }
  }

  /**
   * Returns the list of a String from the specified string.
   *
   * @return the list of a String from the specified string
   */
  public static List<String> parseStringList(String string) {

    // The empty result is immutable. Only a successful parse returns a mutable ArrayList.
    List<String> list = Collections.emptyList();
    if (!TextUtils.isEmpty(string)) {
      try {
        // Invalid JSON, or an entry getString rejects, is logged, and the method returns an empty
        // list.
        list = Util.jsonToStringList(new JSONArray(string));
      } catch (JSONException e) {
        Log.error("Util", "jsonArrayToStringList", e);
      }
    }

    return list;
  }

  /**
   * Returns the specified JSONArray object as an ArrayList of strings.
   *
   * @param jsonArray - the object to convert
   * @return the converted array
   * @throws JSONException
   */
  public static ArrayList<String> jsonToStringList(JSONArray jsonArray) throws JSONException {

    ArrayList<String> strings = new ArrayList<String>(jsonArray.length());
    for (int i = 0; i < jsonArray.length(); ++i) {
      strings.add(jsonArray.getString(i));
    }

    return strings;
  }

  /**
   * Returns the rating dialog, or null if the market page has already been opened.
   *
   * @return the rating dialog or null if the rating dialog should not be shown
   */
  public static DialogFragment getRatingDialog() {

    // Rating dialog
    boolean marketOpened = Prefs.getDefault().getBoolean("market_opened", false);
    // Once the market page has been opened, the rating dialog is no longer offered.
    if (marketOpened) {
      return null;
    } else {
      return new RatingDialogFragment();
    }
  }

  /**
   * Whether the map is non-null and not empty.
   */
  public static boolean isNotEmpty(Map map) {
    return map != null && !map.isEmpty();
  }

  /**
   * Converts a map to a JSONObject
   */
  public static JSONObject mapToJson(Map<String, Object> map) {
    JSONObject jsonObject = new JSONObject();
    for (Map.Entry<String, Object> e : map.entrySet()) {
      String key = e.getKey();
      try {
        // JSONObject.put drops the key when the value is null. Entries it rejects, such as NaN or
        // infinite numbers, are skipped and the rest are still converted.
        jsonObject.put(key, e.getValue());
      } catch (JSONException jsonException) {
        // Ignored
      }
    }

    return jsonObject;
  }

  /**
   * Opens the URL, adding http:// when it has no scheme.
   */
  public static void openUrl(Context c, String url) {
    // Always routes through the scheme check in openUrl(Context, String, boolean).
    boolean hasSchema = true;

    openUrl(c, url, hasSchema);
  }

  private static int getMajorVersion(final int glEsVersion) {
    // reqGlEsVersion keeps the major version in the upper 16 bits and the minor version in the
    // lower 16. For example, 0x00030001 (3.1) gives 3 and 0x00020000 (2.0) gives 2.
    return (glEsVersion & 0xffff0000) >> 16;
  }

  public static void openUrl(Context c, String url, boolean checkSchema) {
    String app_scheme = c.getString(R.string.app_url_scheme);

    if (checkSchema) {
      if (url != null && url.length() >= 4) {
        String head = url.substring(0, 4);

        if (!head.equalsIgnoreCase("http") && !url.startsWith(app_scheme)) {
          url = "http://" + url;
        }
      }
    }

    // The screen is tracked as "Browser" followed by the final URL, after any prefix has been
    // added.
    GenericAnalyticScreen genericAnalyticScreen =
      new GenericAnalyticScreen("Browser" + url);

    Product
      .getInstance()
      .getAnalyticsManager()
      .trackScreen(genericAnalyticScreen);
    openUrlInBrowser(c, url);
  }

  public static void openAudio(Context context, String link, String title) {
    String mime = "audio/*";
    Intent i = new Intent(Intent.ACTION_VIEW);
    i.setDataAndType(Uri.parse(link),
      mime);
    context.startActivity(Intent.createChooser(i, title));
  }

  /**
   * Utility for sending an email addresses to a Uri if it's a mailto type Uri
   *
   * @param context - calling Activity or Context
   * @param mailTo  - uri
   */
  public static void sendMail(Context context, String mailTo) {
    // Only mailto URIs are handled. Anything else is silently ignored.
    if (context != null && !TextUtils.isEmpty(mailTo) && mailTo.startsWith("mailto:")) {
      MailTo mt = MailTo.parse(mailTo);
      Util.sendEmail(
        context,
        new String[] {
          mt.getTo()
        },
        mt.getSubject(),
        mt.getBody(),
        null,
        null);
    }
  }

  /**
   * Hides the soft keyboard for the fragment's view.
   */
  public static void hideKeyboardForFragment(Fragment fragment) {
    // getActivity() is null once the fragment is detached, and hideKeyboardFromWindow then does
    // nothing.
    final Activity context = fragment.getActivity();
    final View v = fragment.getView();

    hideKeyboard(context, v);
  }

  /**
   * Checks to see if the google maps app is installed, if yes returns true and if not, return
   * false.
   *
   * @param context - Activity or Fragment that is trying to check if google maps is installed
   * @return boolean regarding whether the google maps app is installed or not
   */
  public static boolean isGoogleMapsInstalled(Context context) {
    return isPackageInstalled(context, "com.google.android.apps.maps");
  }

  /**
   * Hides the action bar and the padding view below it.
   */
  public static void hideActionBar(FragmentActivity a) {
    // Requires an AppCompatActivity. Any other FragmentActivity throws ClassCastException.
    AppCompatActivity compatActivity = (AppCompatActivity) a;
    ActionBar aBar = compatActivity.getSupportActionBar();
    if (aBar != null && aBar.isShowing()) {
      aBar.hide();
    }

    final View paddingView = a.findViewById(R.id.view_padding);
    if (paddingView != null) {
      paddingView.setVisibility(View.GONE);
    }
  }

  /**
   * Converts dip to pixels.
   */
  public static int dipToPixels(int dip) {
    // The result is truncated, not rounded. For example, 3 dip at density 2.625 gives 7.875, which
    // becomes 7, unlike dipToPixelsRounded.
    return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
      dip,
      Controller
        .getAppContext()
        .getResources()
        .getDisplayMetrics());
  }

  /**
   * Utility method for converting a list of integers in String form [1, 2, 3] to a List.
   *
   * @param integerList - integer list as specified below
   * @return array of integers
   */
  public static List<Integer> parseIntegerList(String integerList) {
    List<Integer> out;

    if (TextUtils.isEmpty(integerList)) {
      // Empty or invalid input gives an immutable empty list. Valid input gives a mutable
      // ArrayList.
      out = Collections.emptyList();
    } else {
      try {
        JSONArray jFilterArray = new JSONArray(integerList);
        out = Util.jsonToIntegerList(jFilterArray);
      } catch (JSONException e) {
        Log.error("Util", "jsonArrayToIntegerList", e);
        out = Collections.emptyList();
      }
    }

    return out;
  }

  /**
   * Converts pixels to sp.
   *
   * @param px - pixels
   * @return converted sp
   */
  public static float pxToSp(float px) {
    DisplayMetrics displayMetrics = Controller.getAppContext().getResources().getDisplayMetrics();
    // Uses scaledDensity, so the result follows the user's font-size setting as well as screen
    // density.
    float sp = px / displayMetrics.scaledDensity;

    return sp;
  }

  /**
   * Returns the unique id of the current application.
   *
   * @param context - calling Activity or Context
   * @return the unique id of the current application
   */
  public static synchronized String getUniqueId(Context context) {
    // Synchronized so that concurrent first calls cannot generate two different UUIDs. Once loaded
    // or created, the id is kept in memory for the life of the process.
    if (uniqueId == null) {
      SharedPreferences sharedPrefs = context.getSharedPreferences("PREF_UNIQUE_ID",
        Context.MODE_PRIVATE);
      uniqueId = sharedPrefs.getString("PREF_UNIQUE_ID", null);
      if (uniqueId == null) {
        uniqueId = UUID.randomUUID().toString();
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString("PREF_UNIQUE_ID", uniqueId);
        // apply() writes asynchronously, but the in-memory value is set already, so later calls in
        // this process still return the same id.
        editor.apply();
      }
    }

    return uniqueId;
  }

  /**
   * Check Google Play Services is available on the device or not.
   *
   * @param context - calling Activity or Context
   * @return true if available or false otherwise
   */
  public static boolean isPlayServicesAvailable(Context context) {
    GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
    int result = apiAvailability.isGooglePlayServicesAvailable(context);

    return result == ConnectionResult.SUCCESS;
  }

  /**
   * Downloads the PDF at the URL and opens it in an external viewer.
   */
  public static void openPdfFromUrl(String url,
    final Activity activity) {
    // Shows progress before the download. It is hidden again on the main thread once the download
    // finishes.
    BusProvider.getBus().post(new OnProgressRunning(true));

    boolean cacheOnDevice = false;
    String affix = null;

    // Downloads without keeping the file on the device and without a name affix. Progress updates
    // are ignored.
    FileCacher.downloadPdf(activity,
      url,
      cacheOnDevice,
      affix,
      (url1, cachedFile,
        message, success) -> Util.runOnMainThread(() -> {
          if (cachedFile != null) {
            openPdf(activity, cachedFile);
          }

          BusProvider.getBus().post(new OnProgressRunning(false));
        }), (downloaded, total) -> {
        });
  }

  public static class OpenWebSite {
    private Context context;
    private String url;

    private String html;
    private boolean hideActionbar;
    private FragmentActivity activity;
    /**
     * Stays true for every instance, since nothing in this class changes it.
     */
    private boolean canGoBack = true;
    private boolean forceLandscape;
    private boolean disableLoginCheck;
    private String title;
    private boolean webFragment;
    private boolean openExternally;
    private boolean askBeforeOpening;

    public OpenWebSite enableWebFragment() {
      webFragment = true;
      return this;
    }

    public OpenWebSite disableLoginCheck() {
      disableLoginCheck = true;
      return this;
    }

    public OpenWebSite enableHideActionbar() {
      hideActionbar = true;
      return this;
    }

    @Deprecated
    public static OpenWebSite forContext(Context context, String url) {
      OpenWebSite owSite = new OpenWebSite();
      owSite.context = context;
      owSite.url = url;

      return owSite;
    }

    public static OpenWebSite forTarget(FragmentActivity activity,
      String html) {
      OpenWebSite owSite = new OpenWebSite();
      owSite.context = activity.getApplicationContext();
      owSite.activity = activity;
      owSite.html = html;

      return owSite;
    }

    public static OpenWebSite forUrl(FragmentActivity activity, String url) {
      OpenWebSite owSite = new OpenWebSite();
      owSite.context = activity.getApplicationContext();
      owSite.activity = activity;
      owSite.url = url;

      return owSite;
    }

    public OpenWebSite setAskBeforeOpening(boolean ask) {
      // Any call, even one with false, sets openExternally, which skips the in-app web view for
      // this instance.
      openExternally = true;
      askBeforeOpening = ask;

      return this;
    }

    public void open() {
      if (TextUtils.isEmpty(url)) {
        openWebNav();
      } else {
        String app_scheme = context.getString(R.string.app_url_scheme);

        // Hardcoded path means that it is an internal link
        if (url.startsWith("/")) {
          url = app_scheme + "://" + url;
        }

        boolean isInternalUrl = url.startsWith(app_scheme);

        // mailto is tested before the app-scheme check, so mail links are never treated as
        // internal navigation.
        if (url.startsWith("mailto:")) {
          sendMail(context, url);
        } else if (isInternalUrl) {
          Nav nav = new Nav(Uri.parse(url));
          // The builder's title is used only when the link itself has no display title.
          if (title != null && TextUtils.isEmpty(nav.getDisplayTitle())) {
            nav.setTitle(title);
          }

          url = nav.toAndroidUri().toString();
          openUrl(context, url);
        } else if (!openExternally && !MultiEventMode.isMultiEventMode() && !url.contains(
          "/play.spotify.com/")) {
          if (activity != null) {
            // Always use external pdf viewer
            if (url.endsWith(".pdf")) {
              openPdfFromUrl(url, activity);
            } else if (webFragment) {
              WebView_Fragment webViewFragment = new WebView_Fragment();

              Nav nav = new Nav("/web");

              applyTo(nav);

              Bundle arguments = new Bundle();
              NavUtil.toBundle(nav, arguments);
              webViewFragment.setArguments(arguments);
              webViewFragment.setStyle(DialogFragment.STYLE_NO_TITLE,
                webViewFragment.getTheme());
              webViewFragment.show(activity.getSupportFragmentManager(),
                "dialog");
            } else {
              openWebNav();
            }
          } else if (context != null) {
            openWebNav();
          }
        } else if (askBeforeOpening) {
          // A dialog needs an activity context
          AlertDialog.Builder builder =
            new AlertDialog.Builder(activity != null ? activity : context);
          builder.setTitle(R.string.open_in_browser_title);
          builder.setMessage(R.string.open_in_browser_question);

          // The dialog built here is discarded. show() builds and shows its own dialog, which
          // includes the buttons added below.
          builder.create();

          builder.setPositiveButton(R.string.ok,
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog,
                int which) {
                // Reads the url field when the button is pressed, after any rewriting done above.
                openUrl(context, url);
              }
            });

          builder.setNegativeButton(R.string.cancel, null);

          builder.show();
        } else {
          openUrl(context, url);
        }
      }
    }

    private void openWebNav() {

      Nav nav = new Nav("/web");

      applyTo(nav);

      ReplaceInfoUtil.handleNav(nav);
    }

    public OpenWebSite setForceLandscape(boolean forceLandscape) {
      this.forceLandscape = forceLandscape;

      return this;
    }

    /**
     * Sets the title, which open() also uses for internal links that have no title of their own.
     */
    public OpenWebSite setTitle(String title) {
      this.title = title;

      return this;
    }

    /**
     * hideActionbar, forceLandscape and disableLoginCheck are passed as the nav's flags of the
     * same names.
     */
    private void applyTo(Nav nav) {
      nav.setTargetUrl(url);
      nav.setTitle(title);
      nav.setHtml(html);
      nav.setCanGoBack(canGoBack);
      nav.setHideActionbar(hideActionbar);
      nav.setForceLandscape(forceLandscape);
      nav.setDisableLoginCheck(disableLoginCheck);
    }
  }


}
