/*
 * Fetches the small cached thumbnail that the media store keeps for an image, given the image's
 * row id.
 */
package com.dr.patterns.util;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.provider.MediaStore;

public class BitmapVer5 {

	
	
	public static Bitmap getThumbnail(ContentResolver cr, long origId) {
		return MediaStore.Images.Thumbnails.getThumbnail(cr, origId, MediaStore.Images.Thumbnails.MINI_KIND, null);
	}	
}
