/*
 * Keeps user settings in one private SharedPreferences file, loaded once into fields by the
 * constructor. Each setter updates its field and commits just its own key, so getters never read
 * storage again. Favourite patterns are held as marshalled strings in a list, newest first. Every
 * add or remove rewrites the numbered keys, and Pattern objects are rebuilt with
 * Pattern.unmarshall whenever they are read or compared.
 */
package com.dr.patterns.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.dr.patterns.Pattern;

import java.util.ArrayList;
import java.util.List;

public class Preferences {
	
	public static final String PREFS_NAME = "HowToShown";
	public static final String HOWTO_SHOWN_KEY = "HowToShown";
	public static final String MAX_FAVOURITE_PATTERNS_KEY = "MaxFavouritePatterns";
	public static final String SHAKE_SENSIVITY_KEY = "ShakeSensivity";
	public static final String INTERVAL_AUTO_WALLPAPER_KEY = "IntervalAutoWallpaper";
	
	
	/**
	 * Favourites are stored under this prefix plus 0, 1, 2 and so on, with index 0 being the most
	 * recent.
	 */
	public static final String FAVOURITE_PATTERN_PREFIX = "FavouritePattern"; 

	private SharedPreferences settings;
	
	private boolean isHowToShown;
	private int maxFavouritePatterns;
	private int shakeSensivity;
	private int intervalAutoWallpaper;
	
	private List<String> patterns = new ArrayList<String>();

	
	
	public Preferences(Context context) {

		// Mode 0 is MODE_PRIVATE, so the file belongs to this app alone.
		settings = context.getSharedPreferences(PREFS_NAME, 0);		
		
		// true if HowTo alert already shown to user
		isHowToShown = settings.getBoolean(HOWTO_SHOWN_KEY, false);
		
		// Default max favourite patterns to store
		maxFavouritePatterns = settings.getInt(MAX_FAVOURITE_PATTERNS_KEY, 20);
		
		// Default sensivity to shake
		shakeSensivity = settings.getInt(SHAKE_SENSIVITY_KEY, 7);		
		
		// Default interval between auto wallpapers
		intervalAutoWallpaper = settings.getInt(INTERVAL_AUTO_WALLPAPER_KEY, Constants.INTERVAL_OFF_AUTO_WALLPAPER);
		
		// Get favourite patterns
		for (int i = 0; i < maxFavouritePatterns; i++) {
			String fav_i = settings.getString(FAVOURITE_PATTERN_PREFIX+i, null);
			// Loading stops at the first missing index and never passes the limit: with a limit of
			// 20 and keys 0 to 24 stored, only 0 to 19 load.
			if (fav_i==null) break;
			patterns.add(fav_i);
		}
		
	}

	public boolean isHowToShown() {
		return isHowToShown;
	}
	
	public void setHowToShown(boolean isHowToShown) {
		this.isHowToShown = isHowToShown;
		
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(HOWTO_SHOWN_KEY, isHowToShown);
		editor.commit();
	}
	
	public int getMaxFavouritePatterns() {
		return maxFavouritePatterns;
	}

	public void setMaxFavouritePatterns(int maxFavouritePatterns) {
		this.maxFavouritePatterns = maxFavouritePatterns;
		
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(MAX_FAVOURITE_PATTERNS_KEY, maxFavouritePatterns);
		editor.commit();		
	}

	public int getShakeSensivity() {
		return shakeSensivity;
	}

	public void setShakeSensivity(int shakeSensivity) {
		this.shakeSensivity = shakeSensivity;
		
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(SHAKE_SENSIVITY_KEY, shakeSensivity);
		editor.commit();		
	}
	
	public boolean isAutoWallpaperEnabled() {
		// With the default interval of 10 this is false; a stored value below 10, such as 5, turns
		// automatic wallpapers on.
		return (intervalAutoWallpaper < Constants.INTERVAL_OFF_AUTO_WALLPAPER);
	}

	public int getIntervalAutoWallpaper() {
		return intervalAutoWallpaper;
	}

	public void setIntervalAutoWallpaper(int intervalAutoWallpaper) {
		this.intervalAutoWallpaper = intervalAutoWallpaper;
		
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(INTERVAL_AUTO_WALLPAPER_KEY, intervalAutoWallpaper);
		editor.commit();		
	}
	
	public List<Pattern> getFavouritePatterns() {
		List<Pattern> ret = new ArrayList<Pattern>();
		
		for (String patternEncoded : this.patterns) {
			ret.add(Pattern.unmarshall(patternEncoded));
		}
		
		return ret;
	}
	
	/**
	 * Returns -1 if favourite pattern not found, otherwise the index of the favourite pattern
	 * 
	 * @param pattern
	 * @return
	 */
	public int indexOfFavouritePattern(Pattern pattern) {
		int ret = 0;
		
		for (String patternEncoded : this.patterns) {
			Pattern p = Pattern.unmarshall(patternEncoded);
			// Matching is by id alone, so a favourite whose other fields differ still counts as
			// the same one.
			if (p.getId().equals(pattern.getId())) return ret;
		    ret++;
		}
		
		return -1;
	}
	
	public void addFavouritePattern(Pattern pattern) {
		int index = indexOfFavouritePattern(pattern);
		// Dropping an existing copy first keeps ids unique, so re-adding a favourite moves it to
		// the front rather than duplicating it.
		if (index >= 0) {
			patterns.remove(index);
		}
		
		String patternEncoded = pattern.marshall();
		patterns.add(0, patternEncoded);
		// Trims from the end, dropping the oldest: with a limit of 3 and [B,C,D], adding A gives
		// [A,B,C].
		while (patterns.size() > maxFavouritePatterns) {
			patterns.remove(patterns.size() - 1);
		}
		
		saveFavouritePatterns();
	}
	
	public void removeFavouritePattern(Pattern pattern) {
		int index = indexOfFavouritePattern(pattern);
		if (index >= 0) {
		    patterns.remove(index);
		    
		    saveFavouritePatterns();
		}
	}
	
	private void saveFavouritePatterns() {
		SharedPreferences.Editor editor = settings.edit();	

		int i = 0;
		for (String p : this.patterns) {
			editor.putString(FAVOURITE_PATTERN_PREFIX+i, p);
			i++;
		}
		
		// Delete any other favourite pattern possibly stored (when max stored patterns is reduced from preferences)
		for (;i < 50; i++) {
			// Clearing the next index is what stops the constructor's load loop, which reads until
			// the first missing key.
			editor.remove(FAVOURITE_PATTERN_PREFIX+i);
		}
		
		editor.commit();
	}
	
}
