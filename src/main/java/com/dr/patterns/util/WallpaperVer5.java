/*
 * Sets a bitmap as the system wallpaper through WallpaperManager.
 */
package com.dr.patterns.util;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;

import java.io.IOException;

/**
 * WallpaperManager methods of Android API level 5 and higher
 * 
 *
 */
public class WallpaperVer5 {

	 public static void setWallpaper(Context context, Bitmap bm) throws IOException {
       WallpaperManager manager = WallpaperManager.getInstance(context);
       manager.setBitmap(bm);
       // Hints that the wallpaper should match the bitmap's own size; this runs only after
       // setBitmap has stored the bitmap without an IOException.
       manager.suggestDesiredDimensions(bm.getWidth(), bm.getHeight());
   }
	
}
