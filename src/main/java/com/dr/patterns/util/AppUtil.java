/*
 * Small Android helpers: one checks whether a separate key package is installed on the device, and
 * the other shows a short toast message.
 */
package com.dr.patterns.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.widget.Toast;

public class AppUtil {


	public static final String APP_PRO_KEY = "com.dr.patterns_PRO_key";
	
	
	public static boolean isPROKeyInstalled(Activity ctx) {
		boolean ret = false;
		
        final PackageManager packageManager = ctx.getPackageManager();
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, so reaching
            // the next line means it is installed; the caught case leaves the result false.
            packageManager.getPackageInfo(APP_PRO_KEY, PackageManager.GET_ACTIVITIES);
            ret = true;
        }
        catch (PackageManager.NameNotFoundException e) {
        }

		
		return ret;
	}	
	
	
	public static void showToastMessage(Context ctx, String textMessage) {
		Toast.makeText(ctx, textMessage, Toast.LENGTH_SHORT).show();			
	}
	
	
}
