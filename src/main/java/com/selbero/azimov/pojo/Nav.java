/*
 * Models one navigation target as a path plus a map of string parameters. A Nav can be built from
 * a path or alias, from an app or relative URI, or from a data object, and it can be turned back
 * into a URL string, a fragment, or a notification pending intent. Static registries filled by
 * registerAll map each path to a screen class name and an optional fragment creator, alias paths
 * to canonical paths, and incoming query keys to canonical keys. The public constructors read
 * these registries, so registerAll must run first. Typed getters and setters all go through the
 * shared params map.
 */
package com.selbero.azimov.pojo;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.TaskStackBuilder;
import androidx.fragment.app.Fragment;

import com.pritelor.config.CONFIG;
import com.pritelor.core.util.LocationUtil;
import com.selbero.azimov.Controller;
import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.Loader;
import com.selbero.azimov.R;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.model.Venue;
import com.selbero.azimov.services.Sync;
import com.selbero.azimov.util.ArrayUtil;
import com.selbero.azimov.util.DataObjectUtil;
import com.selbero.azimov.util.JSONUtil;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.NavUtil;
import com.selbero.azimov.util.Util;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances are compared and hashed by path and params only. className, host, custom and
 * fragmentCreator are ignored, so two navs that differ only in host are equal.
 */
public final class Nav implements Serializable
{

    /**
     * False when force_landscape is absent or empty, because getBoolParam defaults to false.
     */
    public boolean isForceLandscape()
    {
        return getBoolParam("force_landscape");
    }

    /**
     * Goes through setBoolParam, so false is stored as "false" and the key stays present. This
     * differs from setFlag, which removes the key.
     */
    public void setForceLandscape(boolean flag)
    {
        setBoolParam("force_landscape", flag);
    }


    /**
     * Builds the registry templates for register. The path is alias-resolved, but the class and
     * creator come from the arguments, not from lookups. Screen params and tab defaults are not
     * applied. A non-null initialParams becomes this nav's params map by assignment.
     */
    private Nav(String pathOrAlias, String screenClassName, HashMap<String, String> initialParams, FragmentCreator creator, boolean isAbsolute)
    {
        host = "";
        params = new HashMap<>();
        activityFlag = null;
        path = resolveAlias(pathOrAlias);
        className = screenClassName;
        fragmentCreator = creator;
        if(initialParams != null)
            params = initialParams;
        absolute = isAbsolute;
    }

    /**
     * Resolves the alias, then takes the class name and creator from the registered template, or
     * null when the path is unregistered. It then merges ScreenHelper's screen params and resolves
     * tab defaults, which may switch the path to "/tabs". Example: new Nav("/info") resolves to
     * "/about" and takes the About_Fragment class name.
     */
    public Nav(String pathOrAlias)
    {
        host = "";
        params = new HashMap<>();
        activityFlag = null;
        path = resolveAlias(pathOrAlias);
        className = getClassNameForPath(path);
        fragmentCreator = getFragmentCreator(path);
        absolute = false;
        // Screen params are applied before the defaults, so tabs supplied by the screen params are
        // seen by hasTabs in resolveScreenDefaults.
        applyScreenParams();
        resolveScreenDefaults();
    }

    @Deprecated
    public Nav(URI uri)
    {
        // Converts through the string form into an android Uri, so both constructors share a
        // single parsing path.
        this(Uri.parse(uri.toString()));
    }

    public Nav(Uri uri)
    {
        host = "";
        params = new HashMap<>();
        activityFlag = null;
        // A null uri leaves path and className null and params empty, and skips the screen params
        // and tab defaults.
        if(uri == null)
            return;
        String scheme = uri.getScheme();
        
        // Relative navs get the app's own scheme so the path can be parsed
        if(scheme == null || scheme.contains("/"))
            uri = Uri.parse(Model.getDbName() + "://" + uri.toString());
        
        // Host may be null for URIs without an authority; toUrlString checks for null before
        // prefixing it.
        host = uri.getHost();
        String uriPath = uri.getPath();
        // An empty path returns here with only host set, so query parameters, screen params and
        // tab defaults are all skipped.
        if(TextUtils.isEmpty(uriPath))
            return;
  
            String segments[] = uriPath.split("/");
            
        // Example: "/custom/events/42" splits into ["", "custom", "events", "42"]. Copying from
        // index 1 gives ["custom", "events", "42"], so "events" stays at index 1 and the indexing
        // below is unchanged.
        if(segments.length > 1 && segments[1].equals("custom"))
        {
            custom = true;
            String withoutCustom[] = new String[segments.length - 1];
            System.arraycopy(segments, 1, withoutCustom, 0, withoutCustom.length);
            segments = withoutCustom;
        }
        
        // A pin URL sets path, class, location and message itself, and skips the ordinary path
        // building.
        if(parsePinSharing(segments, uri)) {
            // Done
        } else {
            // Because the URI path starts with "/", segments[0] is empty and segments[1] is the
            // first real segment. "/events" gives path "/events" with no wildcard serial.
            StringBuilder pathBuilder = new StringBuilder();
            if(segments.length > 1) {
                pathBuilder.append("/");
                pathBuilder.append(segments[1]);
            }

            // The last segment of a deeper path is the wildcard serial
            if(segments.length > 2) {
                // Middle segments are kept in the path. "/a/b/c/7" gives path "/a/b/c" and
                // wildcard serial "7".
                for(int i = 2; i < segments.length - 1; i++)
                {
                    pathBuilder.append("/");
                    pathBuilder.append(segments[i]);
                }

                setWildcardSerial(segments[segments.length - 1]);
            }
            path = pathBuilder.toString();

            if(path != null && path.length() == 0 && "xomo_debug".equals(uri.getHost()))
                path = "/xomo_debug";
            path = resolveAlias(path);

            // Copies the class and creator from the registered template. An unregistered path
            // keeps a null className, and createFragment and isActivity will then find nothing to
            // load.
            Nav nav = navsByPath.get(path);
            if(nav != null)
            {
                className = nav.className;
                fragmentCreator = nav.fragmentCreator;
            }
        }

        Set<String> queryNames = new HashSet<>();
        // If reading the names throws, the error is logged and the empty set is used, so the nav
        // gets no query parameters.
        try
        {
            queryNames = uri.getQueryParameterNames();
        }
        catch(IllegalArgumentException e)
        {
            Log.debug("com.selbero.azimov.Nav", e.getMessage());
        }
        for(Iterator<String> iterator = queryNames.iterator(); iterator.hasNext();)
        {
            String name = iterator.next();
            String value = uri.getQueryParameter(name);
            // Keys are normalised by resolveQueryKey. Entries with an empty key or value are
            // dropped, so "?title=" adds nothing.
            String key = resolveQueryKey(name);
            if(!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value))
            {
                // For interstitial_fg_url, processQueryValue also changes path, redirect and
                // hide_actionbar as a side effect.
                String processedValue = processQueryValue(key, value);
                params.put(key, processedValue);
            }
        }

        // Any tabs parameter forces the "/tabs" path. Because tabs is present,
        // resolveScreenDefaults below then loads the class registered for "/tabs".
        if(!"/tabs".equals(path) && params.containsKey("tabs"))
            path = "/tabs";
        if("/tabs".equals(path))
            params.put("dont_track_screen", "1");
        // Reads the scheme of the uri as possibly rewritten above, not of the argument as passed.
        absolute = uri.getScheme() != null;
        applyScreenParams();
        resolveScreenDefaults();
    }


    /**
     * Stores the object's type as the only obj_types entry and its serial as both serial and
     * wildcard_serial. setParam drops both keys when the serial string is null or empty.
     */
    public Nav(String pathOrAlias, DataObject dataobject)
    {
        this(pathOrAlias);
        setObjTypes(new String[] {
            dataobject.getType()
        });
        setSerial(dataobject.getSerialString());
        setWildcardSerial(dataobject.getSerialString());
    }

    /**
     * Derives the path from the object's type label through the aliases. The wildcard serial falls
     * back to the original serial when the object has no serial. pid comes from Model.getDbName()
     * and is removed if that is empty.
     */
    public Nav(DataObject dataobject)
    {
        this(resolveAlias(dataobject.getTypeLabel()));
        setObjTypes(new String[] {
            dataobject.getType()
        });
        String serial = dataobject.getSerialString();
        // A null serial leaves the "serial" key unset. The local value becomes "" so the original
        // serial can take its place. If both are empty, setWildcardSerial("") removes
        // wildcard_serial.
        if(serial != null)
            setSerial(serial);
        else
            serial = "";
        String originalSerial = dataobject.getOriginalSerial();
        if(originalSerial != null)
        {
            setOriginalSerial(originalSerial);
            if(TextUtils.isEmpty(serial))
                serial = originalSerial;
        }
        setWildcardSerial(serial);
        setPid(Model.getDbName());
    }
    
    /**
     * Loads the screen class once, creates an instance through its no-argument constructor, and
     * caches whether that instance is an Activity. A class that is missing or cannot be
     * instantiated caches false.
     */
    public boolean isActivity()
    {
        if(activityFlag == null)
        {
            Class screenClass = Util.loadClass(getClassName());
            Object instance = null;
            if(screenClass != null)
                try
                {
                    instance = screenClass.newInstance();
                }
                catch(InstantiationException e)
                {
                    Log.debug("com.selbero.azimov.Nav", "InstantiationException: " + e.getMessage());
                }
                catch(IllegalAccessException e)
                {
                    Log.debug("com.selbero.azimov.Nav", "IllegalAccessException: " + e.getMessage());
                }
            activityFlag = Boolean.valueOf(instance instanceof Activity);
        }
        return activityFlag.booleanValue();
    }

    public String getClassName()
    {
        return className;
    }
    
    /**
     * Fills every static registry. It must run before any Nav is built from a path or URI, or
     * class lookups return null and urlScheme stays "". Aliases are resolved in a single step, and
     * registering the same path again replaces the earlier template.
     */
    public static void registerAll(Context context)
    {
        urlScheme = context.getResources().getString(R.string.app_url_scheme);
        Nav.register("/about", com.selbero.azimov.fragments.About_Fragment.class.getName());
        Nav.addAlias("/info", "/about");
        // Registered with a null class name, so the path has a template but navsByClassName gets
        // no entry and getClassNameForPath returns null.
        Nav.register("/action_link", null);
        Nav.register("/action_links", com.selbero.azimov.fragments.ActionLinks_Fragment.class.getName());
        Nav.addAlias("/action_tiles", "/action_links");
        Nav.register("/around_me", com.pritelor.core.fragment.aroundme.AroundMeFragment.class.getName());
        Nav.addAlias("/attendee_around_me", "/around_me");
        Nav.register("/attendee_list", com.selbero.azimov.fragments.AttendeeList_F.class.getName());
        Nav.addAlias("/attendee_table", "/attendee_list");
        Nav.register("/attendee_category", com.selbero.azimov.fragments.AttendeeList_Activity_Fragment.class.getName());
        Nav.addAlias("/attendee_message", "/inbox");
        Nav.register("/attendees", com.selbero.azimov.fragments.AttendeeList_Activity_Fragment.class.getName());
        Nav.register("/barcode_viewer", com.pritelor.screen.barcode.BarcodeViewerFragment.class.getName());
        Nav.register("/barcode_scanner", com.selbero.azimov.fragments.BarcodeScannerGeneric_Fragment.class.getName());
        Nav.register("/beacon_debug", com.pritelor.beacon.debug.BeaconDebugFragment.class.getName());
        Nav.register("/beacon_debug_status", com.pritelor.beacon.debug.BeaconStatusFragment.class.getName());
        Nav.register("/create_account", com.pritelor.screen.createaccount.CreateAccountFragment.class.getName());
        // Some screens are registered by a plain string rather than a class literal. isActivity
        // and createFragment load them by this exact name through Util.loadClass.
        Nav.register("/data_sets", "PidPickerVC");
        Nav.addAlias("/data_set_categories", "/data_sets");
        Nav.register("/debug", com.pritelor.core.fragment.Debug_Fragment.class.getName());
        Nav.addAlias("/xomo_debug", "/debug");
        Nav.register("/discover", com.selbero.azimov.fragments.Discover_Fragment.class.getName());
        Nav.register("/event_category", com.selbero.azimov.fragments.EventCategoryList_Fragment.class.getName());
        Nav.addAlias("/event_categories", "/event_category");
        Nav.register("/events", com.selbero.azimov.fragments.EventList_Activity_Fragment.class.getName());
        Nav.addAlias("/events_az", "/events");
        Nav.addAlias("/events_list", "/events");
        Nav.register("/sessions_with_polls", com.selbero.azimov.fragments.EventsWithPollList_Fragment.class.getName());
        Nav.register("/favorites", com.selbero.azimov.fragments.Favorites_Activity_Fragment.class.getName());
        Nav.register("/feedback", com.selbero.azimov.fragments.FeedbackViewPager_Fragment.class.getName());
        Nav.addAlias("/incomplete_feedback", "/feedback");
        Nav.addAlias("/feedback_favorites", "/feedback");
        Nav.addAlias("/session_evaluation", "/feedback");
        Nav.register("/friend", com.selbero.azimov.fragments.MyFriendSchedule_Fragment.class.getName());
        Nav.register("/friends", com.selbero.azimov.fragments.FriendsList_Fragment.class.getName());
        Nav.addAlias("/attendee_share_schedule", "/friends");
        Nav.register("/friends_invite", com.selbero.azimov.fragments.InviteFriends_Fragment.class.getName());
        Nav.register("/gallery_instagram", com.selbero.instagram.view.InstagramPreview_Fragment.class.getName());
        Nav.register("/game", com.selbero.azimov.game.Game_Fragment.class.getName());
        Nav.register("/game_action", com.selbero.azimov.game.GameActionDetails_Fragment.class.getName());
        Nav.register("/game_rules", com.selbero.azimov.game.GameLeaderRules_F.class.getName());
        Nav.register("/leaderboard", com.selbero.azimov.game.GameLeaderBoard_F.class.getName());
        Nav.register("/psn_message", com.selbero.azimov.fragments.Private_Social_Network_Message_Fragment.class.getName());
        Nav.register("/html", com.selbero.azimov.fragments.WebView_Fragment.class.getName());
        Nav.addAlias("/web", "/html");
        Nav.register("/inbox", com.selbero.azimov.fragments.DirectMessageInbox_Fragment.class.getName());
        Nav.addAlias("/event_type", "/index");
        Nav.register("/index_category", com.selbero.azimov.fragments.IndexCategoryList_Fragment.class.getName());
        Nav.addAlias("/event_type_category", "/index_category");
        Nav.addAlias("/event_type_categories", "/index_category");
        Nav.addAlias("/index_categories", "/index_category");
        Nav.register("/indexes", com.selbero.azimov.fragments.IndexList_Fragment.class.getName());
        Nav.addAlias("/event_types", "/indexes");
        Nav.register("/instagram", com.selbero.instagram.view.InstagramGallery_Fragment.class.getName());
        Nav.register("/gallery_instagram", com.selbero.instagram.view.InstagramPreview_Fragment.class.getName());
        Nav.register("/interstitial_video", com.selbero.azimov.fragments.Interstitial_Video_Fragment.class.getName());
        Nav.register("/interstitial_image", com.selbero.azimov.fragments.Interstitial_Image_Fragment.class.getName());
        Nav.register("/intro", "IntroVC");
        Nav.register("/login", com.pritelor.screen.login.LoginFragment.class.getName());
        Nav.register("/logout", com.selbero.azimov.fragments.LogoutMultiEvent_Fragment.class.getName());
        Nav.register("/logout_dialog", com.selbero.azimov.fragments.Dialogs.LogoutDialog_Fragment.class.getName());
        Nav.register("/map", com.selbero.azimov.fragments.Places_GMap_Activity_Fragment.class.getName());
        Nav.register("/internal_map_detail", com.selbero.azimov.fragments.DetailMapFragment.class.getName());
        Nav.register("/meridian_map", "com.pritelor.arubabeacons.map.MeridianMapFragment");
        Nav.register("/messages", com.selbero.azimov.fragments.DirectMessageConversation_Fragment.class.getName());
        Nav.register("/my_profile", com.selbero.azimov.fragments.MyProfile_Fragment.class.getName());
        Nav.addAlias("/my_attendee", "/my_profile");
        Nav.register("/notes", com.selbero.azimov.fragments.Notes_Fragment.class.getName());
        Nav.addAlias("/passwordless_login", "/login");
        Nav.addAlias("/magic-link", "/login");
        Nav.register("/psn_post", com.selbero.azimov.fragments.Private_Social_Network_Message_Post_Fragment.class.getName());
        Nav.register("/psn", com.selbero.azimov.fragments.Private_Social_Network_Fragment.class.getName());
        Nav.register("/roles", com.selbero.azimov.fragments.RolesList_Fragment.class.getName());
        Nav.register("/scanner", com.selbero.azimov.fragments.BadgeScanner_Fragment.class.getName());
        Nav.register("/schedule", com.selbero.azimov.fragments.Schedule_Pager_Fragment.class.getName());
        Nav.register("/schedule_with_categories", com.selbero.azimov.fragments.Schedule_Pager_Fragment.class.getName());
        // These screens carry a FragmentCreator, which createFragment tries before falling back to
        // reflection.
        Nav.register("/search", com.selbero.azimov.fragments.Search_Activity_Fragment.class.getName(), new com.pritelor.screen.search.SearchFragmentCreator());
        Nav.register("/search_results", com.pritelor.screen.search.results.EventSearchResults_Fragment.class.getName(), new com.pritelor.screen.search.results.SearchResultsFragmentCreator());
        Nav.register("/session_live_stream_compose", com.selbero.azimov.fragments.SessionLiveStreamComposer_F.class.getName());
        Nav.register("/settings", com.selbero.azimov.fragments.Settings_Fragment.class.getName());
        Nav.addAlias("/preferences", "/settings");
        Nav.register("/tabs", com.selbero.azimov.fragments.GenericTabs_Fragment.class.getName());
        Nav.register("/tags", com.pritelor.core.fragment.attendeetags.AttendeeTagsFragment.class.getName());
        Nav.register("/tags_list", com.selbero.azimov.fragments.TagList_Fragment.class.getName());
        Nav.register("/tags_selection", com.selbero.azimov.fragments.AddTags_Fragment.class.getName());
        Nav.register("/venue_category", com.selbero.azimov.fragments.VenueCategoryList_Fragment.class.getName());
        Nav.addAlias("/venue_categories", "/venue_category");
        Nav.register("/venues", com.selbero.azimov.fragments.VenueList_Fragment.class.getName());
        Nav.register("/video", com.selbero.azimov.fragments.VideoPlayer_F.class.getName());
        Nav.register("/view_image", com.selbero.azimov.fragments.View_Image_Fragment.class.getName());
        Nav.register("/zoom_image", com.selbero.azimov.fragments.ZoomImage_Fragment.class.getName());
        // Query aliases are looked up after "android_" is removed. For example, "android_url"
        // becomes "url" and then "target_url". Several incoming keys collapse onto target_url, so
        // the last one merged wins.
        queryParamAliases.put("default_search_term", "search_query");
        queryParamAliases.put("obj_type", "obj_types");
        queryParamAliases.put("type", "obj_types");
        queryParamAliases.put("url", "target_url");
        queryParamAliases.put("home_url", "target_url");
        queryParamAliases.put("bundle_filename", "target_url");
        queryParamAliases.put("nav_title", "title");
        queryParamAliases.put("show_browser_controls", "web_custom_buttons");
    }

    /**
     * Looks up the exact path, with no alias resolution, so an alias name returns null. The copy
     * gets its own params map, and screen params and tab defaults are not applied.
     */
    public static Nav getNavCopy(String path)
    {
        Nav template = navsByPath.get(path);
        Nav copy;
        if(template != null)
            copy = new Nav(template);
        else
            copy = null;
        return copy;
    }
    
    /**
     * Returns null for unknown paths and for paths registered with a null class name.
     */
    public static String getClassNameForPath(String path)
    {
        Nav nav = navsByPath.get(path);
        String className;
        if(nav == null)
            className = null;
        else
            className = nav.className;
        return className;
    }


    /**
     * The stored JSON is URI-decoded before parsing. With no search_tabs, getParam gives "", which
     * fails to parse, so an empty array is returned after logging.
     */
    public JSONArray getSearchTabs()
    {
        String encoded = getParam("search_tabs");
        
        JSONArray tabs = new JSONArray();
        try
        {
            String decoded = Uri.decode(encoded);
            tabs = new JSONArray(decoded);
        }
        catch(JSONException e)
        {
            Log.debug("com.selbero.azimov.Nav", "Bad tabs json: " + e.getMessage());
        }
        return tabs;
    }

    /**
     * Same decode-then-parse as getSearchTabs, but for the tabs key. It returns an empty array
     * when tabs is missing or is not a JSON array.
     */
    public JSONArray getTabs()
    {
        String encoded = getParam("tabs");

        JSONArray tabs = new JSONArray();
        try
        {
            String decoded = Uri.decode(encoded);
            tabs = new JSONArray(decoded);
        }
        catch(JSONException e)
        {
            Log.debug("com.selbero.azimov.Nav", "Bad tabs json: " + e.getMessage());
        }
        return tabs;
    }

    /**
     * A later alias for the same name replaces the earlier one. Targets are not followed further
     * when resolving.
     */
    public static void addAlias(String alias, String path)
    {
        pathAliases.put(alias, path);
    }
    
    /**
     * Always includes the app scheme and host when urlScheme is set.
     */
    public Uri toAndroidUri()
    {
        return Uri.parse(toUrlString(true));
    }

    /**
     * Tries the registered creator first. If there is none, or it returns null, the class is
     * instantiated by name and given an arguments bundle filled by NavUtil.toBundle. A class that
     * is not a Fragment, or one that fails to instantiate, yields null.
     */
    public Fragment createFragment()
    {

        Fragment fragment = null;
        if(fragmentCreator != null)
            fragment = fragmentCreator.create(this);
        if(fragment == null)
        {
            Class fragmentClass = Util.loadClass(className);
            if(fragmentClass != null)
                try
                {
                    Object instance = fragmentClass.newInstance();
                    if(instance instanceof Fragment)
                    {
                        Fragment newFragment = (Fragment)instance;
                        Bundle bundle = new Bundle();
                        NavUtil.toBundle(this, bundle);
                        newFragment.setArguments(bundle);
                        fragment = newFragment;
                    }
                }
                catch(IllegalAccessException e)
                {
                    Log.debug("com.selbero.azimov.Nav", "IllegalAccessException: " + e.getMessage());
                }
                catch(InstantiationException e)
                {
                    Log.debug("com.selbero.azimov.Nav", "InstantiationException: " + e.getMessage());
                }
        }
        return fragment;
    }

    /**
     * An explicit ad_page wins, then the listed per-path defaults, then the path without its
     * leading slash, so "/venues" gives "venues". The path must be non-empty here.
     */
    public String getAdPage()
    {
        String page = params.get("ad_page");
        if(page == null && "/schedule".equals(path))
            page = "event";
        if(page == null && "/attendee_categories".equals(path))
            page = "attendee_categories";
        if(page == null && "/attendees".equals(path))
            page = "attendees";
        if(page == null)
            page = path.substring(1);
        return page;
    }

    public String getAlertCancel()
    {
        return getParam("alert_cancel");
    }

    public String getAlertCancelUrl()
    {
        return getParam("alert_cancel_url");
    }

    public String getAlertChannelId()
    {
        return getParam("alert_channel_id");
    }

     public String getAlertMessage()
     {
         return getParam("alert_message");
     }

     /**
      * Parses alert_nav as a full URI nav, so aliases, screen params and tab defaults apply. An
      * empty value gives null.
      */
     public Nav getAlertNav()
     {
         String alertUrl = getParam("alert_nav");
         Nav nav;
         if(TextUtils.isEmpty(alertUrl))
             nav = null;
         else
             nav = new Nav(Uri.parse(alertUrl));
         return nav;
     }

     public String getAlertOk()
     {
         return getParam("alert_ok");
     }

     public String getAlertOkUrl()
     {
         return getParam("alert_ok_url");
     }

     public String getAlertPictureUrl()
     {
         return getParam("alert_picture_url");
     }

    /**
     * Reads params directly, so a missing key gives null rather than the "" that getParam returns.
     */
    public String getAction()
    {
        return params.get("action");
    }

     public String getIconName()
     {
         return getParam("icon_name");
     }

     public String getBeaconActionId()
     {
         return getParam("beacon_action_id");
     }

     public String getBeaconMajor()
     {
         return getParam("beacon_major");
     }

    /**
     * Returns -1 when id is absent or not a valid long.
     */
    public long getId()
    {
        return getQueryLong("id");
    }

    public String getBundleFilename() {
        return params.get("bundle_filename");
    }

    public boolean hasCurrentEvent()
    {
        return getBoolParam("current_event");
    }

    public boolean isAudioCancel()
    {
        return isFlag("audio_cancel");
    }

    public boolean isShowChildEvents()
    {
        return isFlag("show_child_events");
    }

    public String getBarcodeFormat()
    {
        return getParam("barcode_format");
    }

    /**
     * Defaults to true when can_go_back is absent, so back navigation is allowed unless it is
     * explicitly turned off.
     */
    public boolean getCanGoBack()
    {
        return getBoolParam("can_go_back", true);
    }

    public void setCanGoBack(boolean flag)
    {
        setBoolParam("can_go_back", flag);
    }

    public String getCategory()
    {
        return params.get("category");
    }

    /**
     * Uses the explicit title when it is non-empty; otherwise ScreenHelper supplies one from this
     * nav.
     */
    public String getDisplayTitle()
    {
        String title = getParam("title");
        String displayTitle;
        if(TextUtils.isEmpty(title))
            displayTitle = ScreenHelper.getInstance().getScreenTitle(this);
        else
            displayTitle = title;
        return displayTitle;
    }

    public String getScreenName()
    {
        return ScreenHelper.getInstance().getScreenName(this);
    }

    public String getEmailBody()
    {
        return params.get("email_body");
    }

    public String getEmailRecipient()
    {
        return params.get("email_recipient");
    }

    public String getEmailSubject()
    {
        return params.get("email_subject");
    }

    public String getFallbackUrl()
    {
        return getParam("fallback_url");
    }



    public int getMenuId()
    {
        return getIntParam("menu_id");
    }

    public String getMenuText()
    {
        return getParam("menu_text");
    }

    public String getSessionId()
    {
        return getParam("session_id");
    }

    public String getSource()
    {
        return getParam("source");
    }

    public String getMessage()
    {
        return params.get("message");
    }

    public int getNavigationPageRef()
    {
        return getIntParam("navigation_page_ref");
    }

    public String getOriginalSerial()
    {
        return params.get("original_serial");
    }

    /**
     * Returns "0" when parent_ref is missing or empty.
     */
    public String getParentRef()
    {
        String parentRef = params.get("parent_ref");
        if(TextUtils.isEmpty(parentRef))
            parentRef = "0";
        return parentRef;
    }

    /**
     * Returns "" instead of null for a missing key, so callers can use TextUtils.isEmpty or equals
     * without a null check.
     */
    public String getParam(String key)
    {
        String value = params.get(key);
        String result;
        if(value == null)
            result = "";
        else
            result = value;
        return result;
    }

    public String getPath()
    {
        return path;
    }

    public String getPostData()
    {
        return getParam("post_data");
    }

    /**
     * Returns the -1 sentinel for a value that is empty or not numeric; a non-numeric value is
     * also logged.
     */
    private long getQueryLong(String key)
    {
        String value = params.get(key);
        if(TextUtils.isEmpty(value))
            return -1L;

        try
        {
            return Long.parseLong(value);
        }
        catch(NumberFormatException e)
        {
            Log.error("com.selbero.azimov.Nav", "getQueryInt", e);
        }
        return -1L;
    }

    public URI toUri()
    {
        return URI.create(toUrlString(true));
    }

    /**
     * Example: path "/events", wildcard "42", title "Hi there" with useAppScheme false gives
     * "/events/42?title=Hi+there". URLEncoder form-encodes values. pid and wildcard_serial never
     * become query keys. Parameter order follows HashMap iteration and is unspecified.
     */
    public String toUrlString(boolean useAppScheme)
    {
        String prefix =  "";
        // convert the nav to a url
        if (useAppScheme && !getUrlScheme().equals("")) {
            prefix = getUrlScheme() + "://" + (host != null ? host : "");
        }

        StringBuilder builder = new StringBuilder(prefix);
        if (custom) {
            builder.append("/custom");
        }
        builder.append(path);

        String wildcardSerial = getWildcardSerial();
        if(wildcardSerial != null)
        {
            builder.append("/");
            builder.append(wildcardSerial);
        }

        boolean first = true;
        for(String key : params.keySet())
        {
            if("pid".equals(key) || "wildcard_serial".equals(key))
                continue;
            builder.append(first ? "?" : "&");
            builder.append(key);
            builder.append("=");

            String finalValue = params.get(key);

            try {
                finalValue = URLEncoder.encode(finalValue, "utf-8");
            } catch (UnsupportedEncodingException e) {
                Log.error("com.selbero.azimov.Nav", "urlString", e);
            }

            builder.append(finalValue);
            first = false;
        }
        return builder.toString();
    }

    /**
     * With no redirect stored, getParam returns "" and URI.create gives an empty URI rather than
     * null.
     */
    public URI getRedirect()
    {
        return toUriParam("redirect");
    }

    public String getRefresh()
    {
        return getParam("refresh");
    }

    public int getOffset()
    {
        return getIntParam("offset");
    }

    public String getPosition()
    {
        return getParam("position");
    }

    public String getTimeFrame()
    {
        return getParam("time_frame");
    }

    public boolean isFilterByFlag()
    {
        return getBoolParam("filter_by_flag");
    }

    public boolean shouldExpandCategory()
    {
        return getBoolParam("expand_category");
    }

    public boolean showDeepMap()
    {
        return getBoolParam("deep_map");
    }

    public String getSearchQuery()
    {
        return getParam("search_query");
    }

    public String getSearchType()
    {
        return getParam("search_type");
    }

    public String getSection()
    {
        return params.get("section");
    }

    public int getSelectedTab()
    {
        return getIntParam("selected_tab");
    }

    public String getSerial()
    {
        return params.get("serial");
    }

    /**
     * serial must be present and fit in an int; otherwise Integer.parseInt throws
     * NumberFormatException.
     */
    public int getSerialInt()
    {
       return Integer.parseInt(getSerial());
    }

    public String getSomeFilters()
    {
        return getParam("some_filters");
    }

    public String getTab()
    {
        return params.get("tab");
    }

    public String getTargetUrl()
    {
        return getParam("target_url");
    }

    public String getTitle()
    {
        return getParam("title");
    }

    public String getToken()
    {
        return getParam("token");
    }

    public int getTopFilter()
    {
        return getIntParam("top_filter");
    }

    public String getWildcardSerial()
    {
        return params.get("wildcard_serial");
    }

    public String getHtml()
    {
        return params.get("html");
    }

    public boolean hasClassName()
    {
        return !TextUtils.isEmpty(className);
    }

    public boolean hasSearchTabs()
    {
        return params.containsKey("search_tabs");
    }

    public boolean hasTabs()
    {
        return params.containsKey("tabs");
    }

    public boolean isAllLeaves()
    {
        return getBoolParam("all_leaves");
    }

    public boolean isAnalyticsEnabled()
    {
        return getBoolParam("analytics_enabled", true);
    }

    public boolean isDontTrackScreen()
    {
        return getBoolParam("dont_track_screen");
    }

    public boolean isEditing()
    {
        return isFlag("editing");
    }

    private boolean isFlag(String key)
    {
        return getBoolParam(key);
    }

    public boolean isForceLogin()
    {
        return getBoolParam("force_login");
    }

    /**
     * True only on the "/login" path with both token and refresh non-empty.
     */
    public boolean isLoginReady()
    {
        String token = getToken();
        String refresh = getRefresh();
        return "/login".equals(getPath()) && !TextUtils.isEmpty(token) && !TextUtils.isEmpty(refresh);
    }

    public boolean isOpenExternally()
    {
        return getBoolParam("open_externally");

    }

    public boolean isStartSearch()
    {
        return getBoolParam("start_search");
    }

    /**
     * Overwrites existing keys. Keys pass through resolveQueryKey, values are stored via toString,
     * and null values are skipped.
     */
    public void mergeBundle(Bundle bundle)
    {
        String key;
        Object value;
        for(Iterator iterator = bundle.keySet().iterator(); iterator.hasNext();)
        {
            key = (String)iterator.next();
            value = bundle.get(key);
            if(value != null)
                params.put(resolveQueryKey(key), value.toString());
        }

    }

    /**
     * Overwrites every key present in the JSON.
     */
    public void mergeParams(JSONObject jsonobject)
    {
        mergeParamsIfAbsent(jsonobject, false);
    }

    /**
     * When onlyIfAbsent is true, only keys with no stored value are filled; otherwise incoming values
     * overwrite. Keys pass through resolveQueryKey before storing. getString gives numbers and
     * booleans in string form. A key that fails to read is logged and skipped, and the rest still
     * merge.
     */
    public void mergeParamsIfAbsent(JSONObject jsonobject, boolean onlyIfAbsent)
    {
        for(Iterator iterator= jsonobject.keys(); iterator.hasNext();)
            try
            {
                String name = (String)iterator.next();
                String key = resolveQueryKey(name);
                if(!onlyIfAbsent || params.get(key) == null)
                {
                    String value = jsonobject.getString(name);
                    params.put(key, value);
                }
            }
            catch(JSONException e)
            {
                Log.debug("com.selbero.azimov.Nav", e.getMessage());
            }

    }

    public void setAllLeaves(boolean flag)
    {
        setBoolParam("all_leaves", flag);
    }

    /**
     * Uses setFlag, so true is stored as "1" and false removes the key.
     */
    public void setAlertBackground(boolean flag) {
        setFlag("alert_background", flag);
    }

    public void setAlertChannelId(String s)
    {
        setParam("alert_channel_id", s);
    }


    public void setAlertFragmentNav(String s)
    {
        setParam("alert_nav", s);
    }

    public void setAlertTitle(String s)
    {
        setParam("alert_title", s);
    }

    public void setAlertMessage(String s) {
        setParam("alert_message", s);
    }


    public void setBeaconActionId(String s)
    {
        setParam("beacon_action_id", s);
    }

    public void setBeaconMajor(String s)
    {
        setParam("beacon_major", s);
    }

    public void setCategory(String s)
    {
        setParam("category", s);
    }



    /**
     * Stores any long, including -1, as its decimal string.
     */
    public void setDirectionsVenue(long l)
    {
        setParam("directions_venue", String.valueOf(l));
    }

    public void setDisableLoginCheck(boolean flag)
    {
        setBoolParam("disable_login_check", flag);
    }

    public void setEditing(boolean flag)
    {
        setFlag("editing", flag);
    }

    public void setForceLogin(boolean flag)
    {
        setBoolParam("force_login", flag);
    }

    public void setFullscreen(boolean flag)
    {
        setFlag("fullscreen", flag);
    }

    public void setGalleryThumbnails(boolean flag)
    {
        setFlag("gallery_thumbnails", flag);
    }

    public void setHideActionbar(boolean flag)
    {
        setBoolParam("hide_actionbar", flag);
    }

    public void setHtml(String s)
    {
        setParam("html", s);
    }

    public void setImageUrl(String s)
    {
        setParam("image_url", s);
    }

    public void setInterstitialFgUrl(String url) { setParam("interstitial_fg_url", url); }

    /**
     * A null location removes both coordinates. Otherwise they are stored as decimal strings that
     * getLocation parses back.
     */
    public void setLocation(Location location)
    {
        if(location == null)
        {
            params.remove("lat");
            params.remove("lng");
        } else
        {
            params.put("lat", Double.toString(location.getLatitude()));
            params.put("lng", Double.toString(location.getLongitude()));
        }
    }

    public void setMenuId(int menuId) {
        setIntParam("menu_id", menuId);
    }

    public void setMenuText(String menuText) {
        setParam("menu_text", menuText);
    }

    public void setMessage(String s) {
        setParam("message", s);
    }

    /**
     * Items are joined with commas and read back by splitting on commas, so an item that contains
     * a comma comes back as several. A null or empty array removes the key.
     */
    public void setObjTypes(String objTypes[]) {
        setArrayParam("obj_types", objTypes);
    }

    public void setOriginalSerial(String s) {
        setParam("original_serial", s);
    }

    public void setParentRef(String s) {
        setParam("parent_ref", s);
    }

    /**
     * An empty value removes pid. toUrlString skips pid, so it never appears in generated URLs.
     */
    public void setPid(String s) {
        if(s != null && s.length() != 0)
            params.put("pid", s);
        else
            params.remove("pid");
    }

    /**
     * uri must be non-null, since its toString is called directly.
     */
    public void setRedirect(URI uri) {
        setParam("redirect", uri.toString());
    }
    
    public void setSearchQuery(String s) {
        setParam("search_query", s);
    }

    /**
     * An array JSONUtil treats as empty leaves any stored search_tabs unchanged instead of
     * removing it.
     */
    public void setSearchTabs(JSONArray jsonarray) {
        if(!JSONUtil.isEmpty(jsonarray))
            setParam("search_tabs", jsonarray.toString());
    }

    public void setSelectedTab(int i) {
        setIntParam("selected_tab", i);
    }

    public void setSerial(String s) {
        setParam("serial", s);
    }

    public void setSessionId(String s) {
        setParam("session_id", s);
    }

    public void setTab(String s) {
        setParam("tab", s);
    }

    public void setTabs(JSONArray jsonarray) {
        if(!JSONUtil.isEmpty(jsonarray))
            setParam("tabs", jsonarray.toString());
    }

    public void setTargetUrl(String s) {
        setParam("target_url", s);
    }

    public void setTitle(String s) {
        setParam("title", s);
    }

    public void setWildcardSerial(String s) {
        setParam("wildcard_serial", s);
    }

    public void setSomeFilters(String value) {
        setParam("some_filters", value);
    }

    @Override
    public String toString()
    {
        // The relative form without scheme or host, which createPendingIntent parses back.
        return toUrlString(false);
    }

    @Override
    public boolean equals(Object o)
    {
        if(this == o)
            return true;
        if(o == null || Nav.class != o.getClass())
            return false;
        Nav nav = (Nav)o;
        // Paths are compared with null handled, and then the full params maps.
        if(path != null ? !path.equals(nav.path) : nav.path != null)
            return false;
        return params != null ? params.equals(nav.params) : nav.params == null;
    }

    @Override
    public int hashCode()
    {
        // Built from the same two fields as equals, so navs that are equal hash alike.
        int i = (path != null ? path.hashCode() : 0) * 31;
        return i + (params != null ? params.hashCode() : 0);
    }
    
    public static String getUrlScheme() {
        // "" until registerAll reads it from resources.
        return urlScheme;
    }


    public static void register(String path, String className)
    {
        register(path, className, null);
    }

    /**
     * Behaves exactly like register(path, className).
     */
    public static void registerDefault(String path, String className)
    {
        register(path, className, null);
    }

    /**
     * putAll overwrites existing keys, so screen params replace values of the same name that came
     * from query parameters.
     */
    private void applyScreenParams() {
        Map<String, String> screenParams = ScreenHelper.getInstance().getScreenParams(this);
        if (screenParams != null) {
            this.params.putAll(screenParams);
        }
    }

    /**
     * The path is alias-resolved first, so a name that is already an alias is stored under its
     * target. When several paths share a class, the last one registered owns the class entry. For
     * example, "/attendees" takes AttendeeList_Activity_Fragment from "/attendee_category".
     */
    private static void register(String path, String className, FragmentCreator creator)
    {
        Nav nav = new Nav(path, className, null, creator, false);
        navsByPath.put(nav.getPath(), nav);
        if(className != null)
            navsByClassName.put(className, nav);
    }

    /**
     * One lookup only; an unaliased name, including null, is returned unchanged.
     */
    private static String resolveAlias(String name)
    {
        String target;
        if(name == null)
            target = null;
        else
            target = pathAliases.get(name);
        if(target == null)
            target = name;
        return target;
    }

    private static FragmentCreator getFragmentCreator(String path)
    {
        Nav nav = navsByPath.get(path);
        FragmentCreator creator;
        if(nav == null)
            creator = null;
        else
            creator = nav.fragmentCreator;
        return creator;
    }

    /**
     * For "/search", search tabs come from ScreenHelper only when legacy search is off and none
     * are set. For other paths, missing tabs are filled from ScreenHelper, and any tabs then
     * switch the nav to "/tabs" with that template's class and creator.
     */
    private void resolveScreenDefaults() {
        if ("/search".equals(this.path)) {
            if (!CONFIG.searchLegacyEnabled() && !hasSearchTabs()) {
                JSONArray tabs = ScreenHelper.getInstance().getScreenTabs(this);
                setSearchTabs(tabs);
            }
        } else {
            if (!hasTabs()) {
                JSONArray tabs = ScreenHelper.getInstance().getScreenTabs(this);
                setTabs(tabs);
            }
            if (hasTabs()) {
                path = "/tabs";
                Nav nav = navsByPath.get(path);
                if (nav != null) {
                    this.className = nav.className;
                    this.fragmentCreator = nav.fragmentCreator;
                }
            }
        }
    }


    /**
     * replace removes every "android_" in the key, not just a leading one. For example,
     * "android_nav_title" becomes "nav_title" and then "title" through the alias table.
     */
    private static String resolveQueryKey(String key)
    {
        String stripped;
        if(key == null)
            stripped = null;
        else
            stripped = key.replace("android_", "");
        String alias;
        if(stripped != null)
            alias = queryParamAliases.get(stripped);
        else
            alias = null;
        if(alias != null)
            stripped = alias;
        return stripped;
    }

    /**
     * params gets a new map with the same string entries. host, custom and activityFlag are not
     * copied, so the copy keeps host "" and custom false.
     */
    private void copyFrom(Nav nav)
    {
        path = nav.path;
        className = nav.className;
        params = new HashMap<>(nav.params);
        fragmentCreator = nav.fragmentCreator;
        absolute = nav.absolute;
    }


    public boolean isGalleryThumbnails()
    {
        return isFlag("gallery_thumbnails");
    }

    public boolean isHideActionbar()
    {
        return getBoolParam("hide_actionbar");
    }

    public boolean isHideCellImage()
    {
        return getBoolParam("hide_cell_image");
    }

    public boolean isInterstitialHideSkipButton() { return getBoolParam("interstitial_hide_skip_button"); }

    public boolean isInternetRequired()
    {
        return getBoolParam("internet_required");
    }

    /**
     * Uses the fully qualified name, matching how registerAll stores class names.
     */
    public static Nav getNavForClass(Class screenClass)
    {
        return getNavForClassName(screenClass.getName());
    }

    /**
     * The lookup is by class name, and getNavForClass passes the fully qualified name. Returns a
     * copy, or null after a warning.
     */
    public static Nav getNavForClassName(String className)
    {
        Log.debug("com.selbero.azimov.Nav", "Getting Nav for " + className);
        Nav template = navsByClassName.get(className);
        Nav copy;
        if(template == null)
        {
            Log.warn("com.selbero.azimov.Nav", "ClassName " + className + " is not recognized as a valid Nav class");
            copy = null;
        } else
        {
            copy = new Nav(template);
        }
        return copy;
    }

    /**
     * Resets host, params and activityFlag before copyFrom replaces path, class, params, creator
     * and absolute.
     */
    private Nav(Nav nav)
    {
        host = "";
        params = new HashMap<>();
        activityFlag = null;
        copyFrom(nav);
    }

    /**
     * Returns -1 for an empty value or one that is not a valid long; the second case is also
     * logged.
     */
    private long parseLong(String value)
    {
        if(!TextUtils.isEmpty(value)) try
        {
            return Long.parseLong(value);
        }
        catch(NumberFormatException e)
        {
            Log.error("com.selbero.azimov.Nav", "invalid param to long", e);
        }
        return -1L;
    }


    public int getHeight()
    {
        return getIntParam("height");
    }

    /**
     * Returns the default for a missing or empty value. "1" or "true" in any letter case gives
     * true; anything else, such as "yes", gives false.
     */
    public boolean getBoolParam(String key, boolean defaultVal)
    {
        String value = params.get(key);
        if(TextUtils.isEmpty(value))
            return defaultVal;
        else
            return "1".equals(value) || Boolean.parseBoolean(value);
    }

    public int getWidth() {
        return getIntParam("width");
    }

    public boolean getBoolParam(String key)
    {
        return getBoolParam(key, false);
    }

    public int getIntParam(String key)
    {
        return getIntParam(key, -1);
    }

    /**
     * Returns the default for a missing value or one that is not an int; the latter is also
     * logged.
     */
    public int getIntParam(String key, int defaultValue)
    {
        String value = params.get(key);
        if(!TextUtils.isEmpty(value)) try
        {
            return Integer.parseInt(value);
        }
        catch(NumberFormatException e)
        {
            Log.error("com.selbero.azimov.Nav", "getQueryInt", e);
        }
        return defaultValue;
    }

    /**
     * Arrays.asList gives a fixed-size list, so add and remove throw
     * UnsupportedOperationException. An empty param gives an empty list.
     */
    public List<String> getDetailDisplayTypes()
    {
        String none[] = new String[0];
        String joined = getParam("detail_display_types");
        String types[];
        if(!TextUtils.isEmpty(joined))
            types = joined.split(",");
        else
            types = none;
        return Arrays.asList(types);
    }

    public String getGroupId()
    {
        return params.get("group_id");
    }

    /**
     * Null unless getDataObject resolves to a Venue. With current_event set, the object may be an
     * Event, and this then returns null.
     */
    public Venue getVenue()
    {
        DataObject dataObject = getDataObject();
        Venue venue = null;
        if(dataObject instanceof Venue)
            venue = (Venue)dataObject;
        return venue;
    }

    public long getPage()
    {
        return parseLong(params.get("page"));
    }

    public long getRegion()
    {
        return parseLong(params.get("region"));
    }

    public String getInterstitialFgUrl() { return getParam("interstitial_fg_url"); }

    public String getInterstitialFgUrlString() { return getParam("interstitial_fg_url"); }

    /**
     * Tries the wildcard serial first, parsed as a long, and then the original serial looked up
     * for this path. If either finds an object, it is returned without the current-event check
     * below.
     */
    public DataObject getDataObject()
    {
        long serial = -1L;

        String wildcardSerial = getWildcardSerial();
        if(wildcardSerial != null)
        {
            DataObject obj = null;
            try {
                // A wildcard serial that is not numeric leaves obj null, so the original serial is
                // tried next.
                obj = findDataObject(Long.parseLong(wildcardSerial));
            } catch(NumberFormatException e) {}
            if(obj == null)
            {
                String originalSerial = getOriginalSerial();
                if(!TextUtils.isEmpty(originalSerial))
                {
                    long serialByOriginal = DataObject.findSerialByOriginal(path, originalSerial);
                    obj = findDataObject(serialByOriginal);
                }
            }
            if(obj != null)
                return obj;
        }

        // Fall back to the serial, then the category, then the original serial
        String serialText = getSerial();
        if(TextUtils.isEmpty(serialText))
        {
            serialText = getCategory();
            if(TextUtils.isEmpty(serialText))
            {
                String originalSerial = getOriginalSerial();
                if(TextUtils.isEmpty(originalSerial))
                    return null;
                else
                    serial = DataObject.findSerialByOriginal(path, originalSerial);
            }
        }

        // When serial and category are both empty, parsing throws and is logged, and serial keeps
        // the value found from the original serial.
        try
        {
            serial = Long.parseLong(serialText);
        }
        catch(NumberFormatException e)
        {
            Log.error("com.selbero.azimov.Nav", "invalid serial " + serialText, e);
        }
        DataObject obj1 = findDataObject(serial);
        DataObject obj2;
        // With current_event set, a venue whose current event serial is above -1 is replaced by
        // that Event; a serial of -1 keeps the venue.
        if((obj1 instanceof Venue) && hasCurrentEvent())
        {
            long l2 = ((Venue)obj1).getCurrentEventSerial();
            if(l2 > -1L)
                obj2 = new Event(l2);
            else
                obj2 = obj1;
        }
        else
        {
            obj2 = obj1;
        }
        return obj2;
    }

    /**
     * Resolves by path first. Only if that fails does it use the first obj_types entry, through
     * DataObjectUtil and then DataObject.fromTypeCode.
     */
    private DataObject findDataObject(long serial)
    {
        String objType = null;
        String objTypes[] = getObjTypes();
        if(objTypes != null && objTypes.length != 0)
            objType = objTypes[0];

        DataObject obj = DataObject.fromPath(path, serial);
        if(obj == null && !TextUtils.isEmpty(objType))
        {
            obj = DataObjectUtil.createDataObject(objType, serial);
            if(obj == null)
                obj = DataObject.fromTypeCode(objType, serial);
        }
        return obj;
    }

    public int getInterstitialDuration() { return getIntParam("interstitial_duration"); }

    public String getInterstitialBgUrl() {
        return getParam("interstitial_bg_url");
    }

    public String[] getObjTypes()
    {
        return getQueryArray("obj_types");
    }

    /**
     * Returns null, not an empty array, when the key is missing or empty.
     */
    private String[] getQueryArray(String key)
    {
        String value = params.get(key);
        String items[];
        if(value == null || value.length() == 0)
            items = null;
        else
            items = value.split(",");
        return items;
    }

    public String getImageUrl()
    {
        return getParam("image_url");
    }

    public Location getLocation()
    {
        return LocationUtil.parseLocation(params.get("lat"), params.get("lng"));
    }

    public String getLevel()
    {
        return getParam("level");
    }

    /**
     * For each JSON key, the match counts when "*" is given and any value is stored, or when
     * ArrayUtil.isSubsetOf accepts the comma-split searched and stored lists. Keys are not
     * normalised, so they must match stored keys exactly. Example: {"obj_types":"*"} counts 1 for
     * any nav with obj_types set.
     */
    public int countMatches(JSONObject jsonobject)
    {
        int matches = 0;
        for(Iterator iterator = jsonobject.keys(); iterator.hasNext();)
            try
            {
                String key = (String)iterator.next();
                String searchedValue = jsonobject.getString(key);
                String storedValue = params.get(key);
                if(searchedValue != null && storedValue != null && ("*".equals(searchedValue) || ArrayUtil.isSubsetOf(searchedValue.split(","), storedValue.split(","))))
                    matches++;
            }
            catch(JSONException e)
            {
                Log.debug("com.selbero.azimov.Nav", e.getMessage());
            }

        return matches;
    }

    public PendingIntent createPendingIntent(int notificationId)
    {
        // Round-trips through the relative URL, so the copy is reparsed: pid is dropped, the
        // db-name scheme is added, and screen params apply again. alert_message is cleared on the
        // copy only.
        Nav nav = new Nav(Uri.parse(toUrlString(false)));
        nav.setAlertMessage(null);
        Context context = Controller.getAppContext();
        Intent intent = new Intent(context, Loader.getMainActivityClass());
        intent.putExtra("navigation", nav.toAndroidUri());
        intent.putExtra("com.selbero.azimov.constants.NOTIFICATION_ID", notificationId);

        // The parent stack built from DualPanelActivity is placed beneath the main-activity
        // intent, so back from the notification target leads into it.
        TaskStackBuilder taskstackbuilder = TaskStackBuilder.create(context);
        taskstackbuilder.addParentStack(DualPanelActivity.class);
        taskstackbuilder.addNextIntent(intent);
        // FLAG_UPDATE_CURRENT: an existing pending intent with the same request code keeps its
        // identity but takes the new extras. Using the notification id as the request code gives
        // one pending intent per notification.
        return taskstackbuilder.getPendingIntent(notificationId, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private URI toUriParam(String key)
    {
        // With the key missing, "" gives an empty URI. Text that is not a valid URI makes
        // URI.create throw IllegalArgumentException.
        return URI.create(getParam(key));
    }

    /**
     * A null or empty value removes the key, so getParam reads it back as "".
     */
    private void setParam(String key, String value)
    {
        if(TextUtils.isEmpty(value))
            params.remove(key);
        else
            params.put(key, value);
    }

    /**
     * Stores "true" or "false", which getBoolParam reads back through Boolean.parseBoolean.
     */
    private void setBoolParam(String key, boolean value)
    {
        params.put(key, String.valueOf(value));
    }

    private void setIntParam(String key, int value)
    {
        params.put(key, Integer.toString(value));
    }

    /**
     * Same rule as setParam: null or empty input removes the key rather than storing "".
     */
    private void setArrayParam(String key, String items[])
    {
        if(items != null && items.length != 0)
        {
            String joined = TextUtils.join(",", items);
            params.put(key, joined);
            return;
        }
        else
        {
            params.remove(key);
            return;
        }
    }

    /**
     * Stores "1" or removes the key, so a cleared flag is absent rather than "false".
     */
    private void setFlag(String key, boolean value)
    {
        if(value)
            params.put(key, "1");
        else
            params.remove(key);
    }

    // Old pin sharing format: latitude_longitude_message
    private boolean parsePinSharing(String segments[], Uri uri)
    {
        String pinText = null;

        // Example: segments ["", "pin", "12.5_-3.25_Hi"] give pieces ["12.5", "-3.25", "Hi"], so
        // the path becomes "/share_pin", the location is set and the message is "Hi". Only the
        // third piece becomes the message, so text after another underscore is not kept.
        if(segments.length > 1 && "pin".equals(segments[1]))
            pinText = segments[segments.length - 1];
        else if(segments.length == 1 && segments[0].length() == 0)
            pinText = uri.getHost();

        if(pinText != null)
        {
            String pieces[] = pinText.split("_");

            // At least three pieces are required. Fewer, or coordinates that do not parse, return
            // false so the caller builds the path normally.
            if(pieces.length > 2)
            {
                try
                {
                    double latitude = Double.parseDouble(pieces[0]);
                    double longitude = Double.parseDouble(pieces[1]);

                    path = "/share_pin";

                    // Only the class name is taken from the template; fragmentCreator stays null.
                    Nav nav = navsByPath.get(path);
                    if(nav != null)
                        className = nav.className;


                    setFullscreen(true);
                    setLocation(com.selbero.azimov.util.LocationUtil.createLocation(Double.valueOf(latitude), Double.valueOf(longitude)));
                    if(pieces.length > 2) {
                        try {
                            String message = URLDecoder.decode(pieces[2], "utf-8");
                            setMessage(message);
                        } catch (UnsupportedEncodingException e) {
                            Log.error("com.selbero.azimov.Nav", "parseOldPinSharingFormat", e);
                        }
                    }
                    return true;
                }
                catch(NumberFormatException e)
                {
                    return false;
                }
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    public String getUaTags()
    {
        return getParam("ua_tags");
    }

    private String processQueryValue(String key, String value)
    {
        // The top-filter placeholder is replaced with Sync.getTopFilter() before any other
        // handling.
        if("{:user.top_filter:}".equals(value))
            value = String.valueOf(Sync.getTopFilter());

        // An interstitial foreground url turns this nav into an interstitial that redirects to the original screen
        if(!"interstitial_fg_url".equals(key) || "/interstitial_image".equals(path) || "/interstitial_video".equals(path))
            return value;

        // The snapshot is taken before path and params change, so the redirect points at the
        // original screen. It holds only the query params merged before this key, and HashSet
        // iteration order decides which those are.
        Nav original = new Nav(this);
        String theme = null;

        // A value that is not an http URL is looked up as a Theme string. Either the raw value or
        // that result ending in ".mp4" selects video.
        if(!Util.isHttpUrl(value))
        {
            theme = Theme.getString(value);
        }

        setInterstitialFgUrl(value);
        setRedirect(original.toUri());
 
        if(value.toLowerCase().endsWith(".mp4") || (theme != null && theme.toLowerCase().endsWith(".mp4")))
            path = (new Nav("/interstitial_video")).getPath();
        else
            path = (new Nav("/interstitial_image")).getPath();

        setHideActionbar(true);
        
        return value;
    }

    /**
     * The canonical path after alias resolution; it is null for a Nav built from a null uri.
     */
    private String path;
    private String className;
    /**
     * Plain static HashMaps with no locking. registerAll fills them, and the constructors and
     * lookups only read them.
     */
    private static HashMap<String, Nav> navsByPath = new HashMap<>();
    private static HashMap<String, Nav> navsByClassName = new HashMap<>();
    private static HashMap<String, String> pathAliases = new HashMap<>();
    private static HashMap<String, String> queryParamAliases = new HashMap<>();
    /**
     * Empty until registerAll; toUrlString adds a scheme prefix only when it is non-empty.
     */
    private static String urlScheme = "";
    private FragmentCreator fragmentCreator;
    private boolean absolute;
    /**
     * Starts as "" and takes the URI host when parsed. toUrlString puts it after the scheme.
     */
    private String host;
    /**
     * Set by a leading "/custom" segment, and written back as "/custom" before the path in
     * toUrlString.
     */
    private boolean custom;
    /**
     * Holds every setting apart from the path and drives equals and hashCode. Values are strings,
     * booleans use the "1", "true" or "false" forms, and arrays are comma-joined.
     */
    private HashMap<String, String> params;
    /**
     * Null until isActivity first runs, then holds its cached answer.
     */
    private Boolean activityFlag;

    /**
     * Returning null from create makes createFragment fall back to reflective instantiation of the
     * class name.
     */
    public static interface FragmentCreator
    {
        Fragment create(Nav nav);
    }

}
