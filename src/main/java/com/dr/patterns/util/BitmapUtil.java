/*
 * Fetches pattern images over HTTP, tiles one across a bitmap the size of the wallpaper and sets
 * it, or compresses a bitmap into the media store as a gallery image. All methods are static and
 * share no state. setWallpaper builds its bitmap through createWallpaperBitmap. Each public method
 * logs a failure through LogUtil with TAG, including an OutOfMemoryError, and then returns null or
 * false instead of throwing.
 */
package com.dr.patterns.util;

import android.app.WallpaperManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.DisplayMetrics;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Downloads pattern images and turns them into wallpapers.
 * 
 * 
 */
public class BitmapUtil {

	private static final String TAG = BitmapUtil.class.getSimpleName();
	
	
	/**
	 * Returns the decoded image at url, or null when the download or the decoding fails.
	 */
	public static Bitmap fetchBitmap(String url) {
		Bitmap ret = null;
		try {
			InputStream is = new URL(url).openStream();
			try {
				// decodeStream gives null for bytes it cannot decode, so a non-image answer
				// returns null without reaching the catch.
				ret = BitmapFactory.decodeStream(is);
			} finally {
				// The finally closes the stream even when decoding throws, before the outer
				// catches log the failure.
				is.close();
			}
		} catch (Exception ex) {
			LogUtil.e(TAG, "Unable to fetch " + url, ex);
		} catch (OutOfMemoryError err) {
			LogUtil.e(TAG, "Out of memory fetching " + url, err);
		}
		return ret;
	}
	
	/**
	 * Returns a new bitmap of the wallpaper's size (the display's when the WallpaperManager has no
	 * desired minimum) with the pattern tiled over it.
	 */
	public static Bitmap createWallpaperBitmap(Context context, Bitmap pattern) {
		WallpaperManager manager = WallpaperManager.getInstance(context);
		int width = manager.getDesiredMinimumWidth();
		int height = manager.getDesiredMinimumHeight();
		// A size of zero or less from the WallpaperManager means no desired minimum, so the
		// display's pixel size is used instead.
		if (width <= 0 || height <= 0) {
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			width = dm.widthPixels;
			height = dm.heightPixels;
		}
		
		// At 4 bytes a pixel, a 1080x1920 wallpaper takes about 8.3 MB, which is why setWallpaper
		// also catches OutOfMemoryError.
		Bitmap ret = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		BitmapDrawable bd = new BitmapDrawable(context.getResources(), pattern);
		// REPEAT on both axes repeats the small pattern across the bounds instead of stretching
		// one copy to fill them.
		bd.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		// Without bounds the drawable's area stays empty and draw paints nothing.
		bd.setBounds(0, 0, width, height);
		bd.draw(new Canvas(ret));
		return ret;
	}
	
	/**
	 * Sets the pattern, tiled to the wallpaper's size, as wallpaper. Returns false when that fails.
	 */
	public static boolean setWallpaper(Context context, Bitmap pattern) {
		try {
			// Any failure in sizing, allocating or setting lands in the catches below, so callers
			// only ever see false.
			WallpaperVer5.setWallpaper(context, createWallpaperBitmap(context, pattern));
			return true;
		} catch (Exception ex) {
			LogUtil.e(TAG, "Unable to set wallpaper", ex);
		} catch (OutOfMemoryError err) {
			LogUtil.e(TAG, "Out of memory setting wallpaper", err);
		}
		return false;
	}
	
	/**
	 * Stores the bitmap in the gallery under the title and makes its thumbnail. Returns the stored
	 * image's URI, or null when storing the image fails.
	 */
	public static String insertImage(ContentResolver cr, Bitmap bm, String title) {
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.TITLE, title);
		values.put(MediaStore.Images.Media.DISPLAY_NAME, title);
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		
		Uri url = null;
		try {
			url = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			OutputStream os = cr.openOutputStream(url);
			try {
				// JPEG at quality 90 of 100 matches the image/jpeg MIME type stored above; JPEG
				// keeps no alpha channel.
				bm.compress(Bitmap.CompressFormat.JPEG, 90, os);
			} finally {
				os.close();
			}
		} catch (Exception ex) {
			LogUtil.e(TAG, "Unable to insert image " + title, ex);
			// A row inserted before the write failed is deleted, so the gallery keeps no empty
			// entry; url stays null when insert itself threw.
			if (url != null) {
				cr.delete(url, null, null);
			}
			return null;
		}
		
		// The thumbnail is only a cache: the image stays stored when it can't be made.
		try {
			// parseId reads the numeric id at the end of the inserted image's URI.
			BitmapVer5.getThumbnail(cr, ContentUris.parseId(url));
		} catch (Exception ex) {
			LogUtil.w(TAG, "Unable to make the thumbnail of " + title, ex);
		}
		return url.toString();
	}
}
