/*
 * Helpers for event objects: they decide whether an event opens its own details, read media URLs
 * from data extensions, and play or open those URLs. playMedia gathers video and music rows into
 * MediaLink items and either plays the single one or shows a chooser dialog; playLink then sends
 * the choice to playVideo or playMediaUrl and records analytics and game actions. playVideo routes
 * by URL text to the YouTube helper, to an embedded Vimeo player sized to the screen, or to an
 * in-app web page. Audio URLs with a listed extension go onto the event bus as PlayUrl, while
 * others open as web sites.
 */
package com.selbero.azimov.model;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;

import com.pritelor.analytics.events.GenericAnalyticEvent;
import com.pritelor.config.CONFIG;
import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.game.GameActionType;
import com.selbero.azimov.game.GameApi;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.otto.PlayUrl;
import com.selbero.azimov.util.NetworkUtil;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.YouTubeUtility;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class EventObj extends DataObject {

	public EventObj(long serial, String type) {
		super(serial);
	}
	
	/**
	 * An event opens in its own details unless it has a type and no details display type of its
	 * own; then its type's Index opens instead.
	 */
	public static boolean canOpenEvent(long eventSerial, long eventTypeSerial) {
		// A type serial of 0 or below returns true without building an Event; otherwise the
		// event's details display type is loaded to decide.
		return eventTypeSerial <= 0 || !TextUtils.isEmpty(new Event(eventSerial).getDetailsDisplayType());
	}

	/**
	 * Checks whether either of the given media URLs is set.
	 */
	public static boolean hasMediaUrl(String videosUrl, String musicUrl) {
		return !TextUtils.isEmpty(videosUrl) ||
		!TextUtils.isEmpty(musicUrl);
	}
	
	/**
	 * The extension key combines the event's details display type with "description_show_more".
	 */
	public String getDescriptionPreview() {
	  return 
	    getDataExtensionByKey(DetailsDisplay.getDataExtensionKey(getDetailsDisplayType(), "description_show_more"));
	}
	
	public boolean hasMedia(Context context) {
		return EventObj.hasMediaUrl(getVideosUrl(context), getMusicUrl(context));
	}
	
	public String getMusicUrl(Context context) {
	    return getDataExtensionByKey("music");
	}
	
	public  String getVideosUrl(Context context) {
	    return getDataExtensionByKey("videos");
	}
	
	/**
	 * Open an URL in Google Play Music, or its market page when the app is not installed.
	 */
	public static void openInMusicPlayer(Context context, String url) {
		PackageManager pm = context.getPackageManager();
		// getLaunchIntentForPackage returns null when the package is not installed, so both that
		// case and a failed start fall back to the market page.
		Intent music = pm.getLaunchIntentForPackage("com.google.android.music");
		if (null != music) {
			music.setData(Uri.parse(url));	
			music.setAction(Intent.ACTION_VIEW);
			
			try {
				context.startActivity(music);
			} catch (ActivityNotFoundException e) {
				Util.openMarket(context, "com.google.android.music");
			}
		} else {
			Util.openMarket(context, "com.google.android.music");
		}
	}

	/**
	 * Play the video and music links of this object. A single link is played directly,
	 * otherwise the user picks one from a dialog.
	 */
	@Deprecated
	public void playMedia(final FragmentActivity activity) {
		
		//-- collect the video and music links
		final List<MediaLink> links = new ArrayList<MediaLink>();
		
		// Cursor columns used: 4 holds the helper value, 1 the data extension value, 2 the title
		// and 8 the id given to MediaLink; a missing title falls back to a per-type label.
		for(String linkType : new String[]{"videos", "music"}) {
		    Cursor resultCursor = Database.getDatabase().runQuery(buildDataExtensionQuery(linkType));		    
		    while(resultCursor.moveToNext()){
		        final String link = resultCursor.getString(4);
		        String url = link;
		        if(TextUtils.isEmpty(link)) {
		            //-- the helper value is used when there is one, otherwise the data ext value
		            url = resultCursor.getString(1);
		        }
		        
		        String title = resultCursor.getString(2);
		        if(TextUtils.isEmpty(title)) {		            
		            if(linkType.equals("videos")) {
		                title = activity.getString(R.string.Play_Video);
		            } else if (linkType.equals("music")){
		               title = activity.getString(R.string.Listen);
		            }
		        }
		        
		        links.add(new MediaLink(url, title, linkType, resultCursor.getLong(8)));
		    }
		    
		    resultCursor.close();
		}
		
		//-- ask user to select where to go
		if(links.size() == 1) {
			playLink(activity, links.get(0));
		} else {
			final Dialog d = new AlertDialog.Builder(activity).
					setAdapter(new MediaLink.MediaLinkAdapter(activity, links), new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// which indexes the same list the adapter was built from, so position
							// and link stay aligned.
							final MediaLink selected = links.get(which);
							EventObj.this.playLink(activity, selected);
						}
					}).
					setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();							
						}
					}).create();
			d.show();
		}
	}
	
	private void playLink(FragmentActivity activity, MediaLink item) {
	    final String type = item.getType();
	    final String link = item.getUrl(); 
	    // A type other than "videos" or "music" plays and tracks nothing.
	    if(type.equals("videos")) {
	        playVideo(activity, link);
	        
	        //-- track actions
	        trackEvent(new GenericAnalyticEvent("", "Quickplay Video", link));
	        GameApi.getInstance().trackAction(GameActionType.DETAIL_VIDEO, this, link);
	    } else if(type.equals("music")) {	      		        
	        playMediaUrl(activity, link, name(), null);
	        
	        //-- track actions
	        trackEvent(new GenericAnalyticEvent("", "Quickplay Audio", link));
	        GameApi.getInstance().trackAction(GameActionType.DETAIL_AUDIO, this, link);
	    }
	}
	
	/**
	 * Open an url; mp3 files are offered to an audio player, anything else opens as a web site.
	 */
	public static void openUrl(FragmentActivity context, final String url) {
	    // Only ".mp3" counts as audio here, while playMediaUrl also treats ".m4a" as audio.
	    if(url.endsWith(".mp3")) {
	        Util.openAudio(context, url, "Play music in:");
	    } else {
	        Util.OpenWebSite.forUrl(context, url).open();
	    }
	}
	
	private static String[] audioExtensions = new String[] {
	".mp3", ".m4a",
	};
	
	@Deprecated
	public static void playMediaUrl(final FragmentActivity activity, final String url, String title, View.OnClickListener listener) {
			boolean openBrowser = true;

			// No URL can end with both extensions, so at most one PlayUrl is posted, and posting
			// suppresses the browser.
			for(String audioExtension: audioExtensions) {
				if(url.endsWith(audioExtension)) {
					openBrowser = false;
					BusProvider.post(new PlayUrl(url));
				}
			}

			if(openBrowser) {
			    Util.OpenWebSite.forUrl(activity, url).open();
			}
	}
	
	public static void playVideo(Activity activity, String videoLink) {
		// Nothing opens when NetworkUtil.isInternetRequired is false. A muted stream is raised to
		// 15% of its maximum, truncated: a maximum of 15 gives 2.
		if(NetworkUtil.isInternetRequired()) {
			final AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
			if(CONFIG.ignoreMuteButton() && audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0) {
			    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int)(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)*0.15), 0);
			}
			
			// YouTube video links are played through YouTubeUtility, falling back to the web site;
			// channel and user links are opened as a web site
			if (videoLink.contains("youtu") && !videoLink.contains("channel") && !videoLink.contains("user")) {
				if (!YouTubeUtility.playVideo(activity, videoLink)) {
					// The casts here and below require the activity to be a FragmentActivity.
					Util.OpenWebSite site = Util.OpenWebSite.forUrl((FragmentActivity) activity, videoLink);
					site.enableHideActionbar();
					site.open();
				}
			}
			else if(videoLink.contains("vimeo")) {
				final Pattern VIMEO_PATTERN = Pattern.compile("https?:\\/\\/vimeo\\.com\\/(\\d+)(\\/)*");
				Matcher vimeoUrlMatcher = VIMEO_PATTERN.matcher(videoLink);
				if(vimeoUrlMatcher.find()) {
					String videoId = vimeoUrlMatcher.group(1);
					
					DisplayMetrics displayMetrics = new DisplayMetrics();
					WindowManager mWindowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
					Display mDisplay = mWindowManager.getDefaultDisplay();
					mDisplay.getMetrics(displayMetrics);
					
					// The embed URL autoplays and passes the display's pixel height and width as
					// size limits.
					Util.OpenWebSite site = Util.OpenWebSite.forUrl((FragmentActivity) activity, "http://player.vimeo.com/video/" + videoId 
							+ "?player_id=player_xomo&autoplay=1&portrait=0&maxheight=" + displayMetrics.heightPixels + "&maxwidth=" + displayMetrics.widthPixels);
					site.enableHideActionbar();
					site.setForceLandscape(true);
					site.open();
				}			
			} else {
				Util.OpenWebSite site = Util.OpenWebSite.forUrl((FragmentActivity) activity, videoLink);
				site.enableHideActionbar();
				site.setForceLandscape(true);
				site.open();
			}
		}
	}
	
	public static void replaceInfoForEvent(long eventId) {
		ReplaceInfoUtil.refreshObject(new Event(eventId));
	}
	  
  /**
   * Returns false only when size is above 0 and the settings query is missing or Event.hasSpeakers
   * finds none; a size of 0 or less returns true without querying.
   */
  protected static boolean hasSpeakers(long venueSerial, final long size) {
     if(size > 0) {
         String query = Settings.getString("get_speakers_count_query");
        if(query == null || !Event.hasSpeakers(query, venueSerial)) {
            return false;
        }
     }    
     
     return true;
  }
}
