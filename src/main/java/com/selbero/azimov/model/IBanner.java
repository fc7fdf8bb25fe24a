package com.selbero.azimov.model;

import android.content.Context;

import com.selbero.azimov.util.FileCache;

/**
 * A banner
 * 
 */
public interface IBanner {

	public long getSerial();

	public String getLinkUrl();
	
	/**
	 * 
	 * @param context
	 * @param isTablet
	 * @param isLandscape
	 * @param listener
	 */
	public void loadImage(final Context context, final boolean isTablet, final boolean isLandscape, final FileCache.ListenerBitmap listener);
	
	public String name();
	
}
