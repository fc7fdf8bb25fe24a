package com.selbero.azimov.map;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;

import com.pritelor.config.CONFIG;
import com.pritelor.config.INFO;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.fragments.Map_F;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.model.PersistentStorage;
import com.selbero.azimov.model.Reflect;
import com.selbero.azimov.util.ArrayUtil;
import com.selbero.azimov.util.NetworkUtil;
import com.selbero.azimov.util.alert.AlertUtil;
import com.selbero.azimov.view.AzimovEditText;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

/**
 * Utils for sharing markers
 */
public class ShareMarkerUtil {

  /**
   * Display a choose dialog with share option for a created pin
   *
   * @param activity    - the activity
   * @param marker      - the marker
   * @param uniqueMapId - unique internal map id - used by the DB ref
   * @param googleMap   - the map for the markers
   */
  public static void showPinMenu(final Activity activity, final Marker marker, final long uniqueMapId,
                                 final GoogleMap googleMap) {
    // The application context is used only for strings. The dialog itself needs the activity.
    final Context context = activity.getApplicationContext();
    final String[] menuItems = getPinMenuItems(context);

    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    builder.setTitle(R.string.choose);
    builder.setItems(menuItems, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        // Items are matched by title rather than by index because the list's contents depend on
        // isPinSharingEnabled. Sharing does nothing when no network is available.
        if (menuItems[which].equals(context.getString(R.string.share_pin))) {
          if (NetworkUtil.isOnline()) {
            shareMarker(activity, marker);
          }
        } else if (menuItems[which].equals(context.getString(R.string.edit_pin))) {
          showMarkerMenu(activity, marker, uniqueMapId, googleMap);
        }
      }
    });
    builder.create().show();

  }

  /**
   * Titles of the menu items to show for a given context
   */
  private static String[] getPinMenuItems(Context context) {
    if (CONFIG.sharePin()) {
      return new String[]{
          context.getString(R.string.share_pin),
          context.getString(R.string.edit_pin)
      };
    }
    return new String[]{
        context.getString(R.string.edit_pin),
    };

  }

  /**
   * Get sharing subject
   *
   * @return the subject
   */
  private static String getShareSubject(Context context) {
    final String appName = context.getResources().getString(R.string.app_name);
    return context.getResources().getString(R.string.pin_share_email_subject, appName);
  }

  /**
   * Access the list of available asset options
   */
  public static String[] getMarkerResources(Context context) {
    // A value from Settings overrides the bundled array. This array is index-aligned with
    // getMarkerLabels, so entry i is the icon for label i.
    return Settings.getStringArrayOrDefault("my_pin_marker_resources", context.getResources().getStringArray(R.array.my_pin_marker_resources));
  }

  /**
   * Get the share body
   * @param context - the context
   * @param marker - the marker
   * @return the share body
   */
  private static String getShareBody(Context context, Marker marker) {
    final String appName = INFO.getAppName();
    final String url = getMarkerUrl(context, marker);
    return context.getResources().getString(R.string.pin_share_email_body, appName, url);
  }

  /**
   * Get the name of the pin
   */
  private static String getPinName(Context context, long uniqueMapId) {

    // Opens and closes storage on every call, so no handle is kept between dialogs.
    PersistentStorage ps =  new PersistentStorage();
    ps.open(context);
    String currentName = ps.getCustomPinLabel(uniqueMapId);
    ps.close();

    return currentName;
  }


  /**
   * Access the list of available marker options
   */
  public static String[] getMarkerLabels(Context context) {
    return Settings.getStringArrayOrDefault("my_pin_marker_labels", context.getResources().getStringArray(R.array.my_pin_marker_labels));
  }

  /**
   * Show dialog allowing the user to rename a marker pin.
   * In case of success, a call to renameMarker will follow.
   *
   * @param activity    - used for showing dialog
   * @param marker      - the marker to update
   * @param uniqueMapId - unique internal map id - used by the DB ref
   */
  private static void showRenameDialog(final Activity activity, final Marker marker, final long uniqueMapId) {

    String currentName = getPinName(activity, uniqueMapId);

    final EditText input = new AzimovEditText(activity);
    LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    input.setLayoutParams(params);
    input.setText(currentName);

    new AlertDialog.Builder(activity)
        .setTitle(R.string.option_rename_pin)
        .setView(input)
        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int whichButton) {
            String newName = input.getText().toString();
            // An empty name is rejected, and the stored name and the marker stay as they were.
            if (!TextUtils.isEmpty(newName)) {
              renameMarker(activity, marker, uniqueMapId, newName);
            } else {
              AlertUtil.newToastBuilder().setText(R.string.share_pin_name_empty).show();
            }

          }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int whichButton) {
      }
    }).create().show();

  }

  /**
   * Get a marker option given the parameters
   *
   * @param context     - the context
   * @param latlng      - the latlng to override
   * @param resource    - received resource string
   * @param title       - the title
   * @param uniqueMapId - unique internal map id - used by the DB ref
   * @return the options
   */
  public static MarkerOptions createMarkerOptions(Context context, LatLng latlng, String resource, String title,
                                                  long uniqueMapId) {

    // Format is TYPE-id-resource, for example map id 42 with resource "pin_red" gives
    // "USER_PIN-42-pin_red". A null resource becomes the text "null".
    String markerId = buildPinId(uniqueMapId, resource);

    MarkerOptions options = new MarkerOptions();
    options.position(latlng);
    options.title(title);
    options.snippet(markerId);
    options.draggable(true);
    // An empty resource, or a descriptor that comes back null, keeps the default marker icon.
    if (!TextUtils.isEmpty(resource)) {
      BitmapDescriptor bitmapDescriptor
          = BitmapDescriptorFactory.fromResource(Reflect.getIdentifier("drawable", resource));
      if (bitmapDescriptor != null) {
        options.icon(bitmapDescriptor);
      }
    }
    return options;
  }

  /**
   * Share the marker
   */
  private static void shareMarker(final Activity activity, final Marker marker) {
    // Get sharing subject
    String shareSubject = getShareSubject(activity);
    // Get share body
    String body = getShareBody(activity, marker);

    Intent intent = new Intent();
    intent.setAction(Intent.ACTION_SEND);
    intent.putExtra(Intent.EXTRA_SUBJECT, shareSubject);
    intent.putExtra(Intent.EXTRA_TEXT, body);

    intent.setType("text/plain");
    activity.startActivity(intent);

  }

  /**
   * Builds the ID for the marker
   */
  public static String buildPinId(long uniqueMapId, String resource) {
    return Map_F.MarkerObject.TYPE.USER_PIN.name() + "-" + uniqueMapId + "-" + resource;
  }

  /**
   * Get the url for the marker
   */
  private static String getMarkerUrl(Context context, Marker marker) {
    String url = CONFIG.getShareBaseUrl();
    LatLng pos = marker.getPosition();
    String title = marker.getTitle();
    // The title forms the last path segment of the share URL, so any slash would add a segment.
    // For example "Gate 4/B" becomes "Gate 4 B" and encodes to "Gate+4+B".
    title = title.replace("/", " ");
    String encodedTitle = " ";
    try {
      encodedTitle = java.net.URLEncoder.encode(title, Charset.defaultCharset().displayName());
    } catch (UnsupportedEncodingException e) {
    }
    // The shared link is the base URL followed by app, the app id, the two position fields and the
    // encoded title, each separated by "/".
    return url + "app/" + Model.getAppCode(context) + "/" + pos.latitude + "/" + pos.longitude + "/" + encodedTitle;
  }

  /**
   * Opens the menu options
   */
  private static void showMarkerMenu(final Activity activity, final Marker marker, final long uniqueMapId,
                                     final GoogleMap googleMap) {

    final Context applicationContext = activity.getApplicationContext();

    final String[] menuItemsDefault = applicationContext.getResources().getStringArray(R.array.my_pin_options);
    String[] menuItemsArray = getMarkerLabels(applicationContext);
    final String[] menuItems;
    // Labels are appended only when there are at least two of them. With a single label the menu
    // shows only the default options.
    if (menuItemsArray.length > 1) {
      menuItems = ArrayUtil.concatArrays(menuItemsDefault, menuItemsArray);
    } else {
      menuItems = menuItemsDefault;
    }

    String title = getPinName(applicationContext, uniqueMapId);

    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    builder.setTitle(title);
    builder.setItems(menuItems, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        // Indices below the default count are actions matched by title. Higher indices map into
        // the marker resources, offset by the default count.
        if (which < menuItemsDefault.length) {
          String menuItem = menuItems[which];
          if (menuItem.equals(applicationContext.getString(R.string.option_remove_pin))) {
            removeMarker(applicationContext, marker, uniqueMapId);
          } else if (menuItem.equals(applicationContext.getString(R.string.option_rename_pin))) {
            showRenameDialog(activity, marker, uniqueMapId);
          }
        } else {
          int menuItemI = which - menuItemsDefault.length;
          final String[] resources = getMarkerResources(applicationContext);
          // The bounds check covers a resources array shorter than the labels array. An index with
          // no resource is ignored.
          if (menuItemI >= 0 && menuItemI < resources.length) {
            final String resource = resources[menuItemI];
            replaceMarker(applicationContext, uniqueMapId, resource, googleMap, marker);

          }
        }

      }
    });
    builder.create().show();
  }

  /**
   * Remove a marker from map and DB
   *
   * @param context     - the context
   * @param marker      - the marker
   * @param uniqueMapId - unique internal map id - used by the DB ref
   */
  private static void removeMarker(Context context, Marker marker, long uniqueMapId) {
    // The stored pin is deleted before the marker leaves the map.
    PersistentStorage persistenStorage =  new PersistentStorage();
    persistenStorage.open(context);
    persistenStorage.removeCustomPin(uniqueMapId);
    persistenStorage.close();
    marker.remove();
  }

  /**
   * Replaces the marker icon on the map
   *
   * @param context     - the context
   * @param uniqueMapId - unique internal map id - used by the DB ref
   * @param resource    - the resource string
   * @param googleMap   - the map for the markers
   */
  private static void replaceMarker(Context context, long uniqueMapId, String resource, GoogleMap googleMap,
                                    Marker originalMarker) {
    PersistentStorage persistenStorage =  new PersistentStorage();
    persistenStorage.open(context);
    persistenStorage.updateCustomPinIcon(uniqueMapId, resource);
    persistenStorage.close();
    // The original marker's position and title are read here, before it is removed. The new marker
    // keeps the same map id, so the stored pin still refers to it.
    final MarkerOptions markerOptions = createMarkerOptions(context, originalMarker.getPosition(), resource, originalMarker.getTitle(), uniqueMapId);
    googleMap.addMarker(markerOptions);
    originalMarker.remove();
  }

  /**
   * Rename a marker
   */
  private static void renameMarker(Context context, Marker marker, long uniqueMapId, String newName) {
    // The new name is stored first and then applied to the marker on screen.
    PersistentStorage persistenStorage =  new PersistentStorage();
    persistenStorage.open(context);
    persistenStorage.updateCustomPinLabel(uniqueMapId, newName);
    persistenStorage.close();
    marker.setTitle(newName);
    marker.hideInfoWindow();
    marker.showInfoWindow();
  }

}
