/*
 * Sets a bitmap as the device wallpaper in the background, showing a "Setting wallpaper to..."
 * toast before and a result toast after. The context and bitmap are held only through weak
 * references, so the task sees null for either one that has been collected by the time it runs.
 */
package com.dr.patterns.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.dr.patterns.util.AppUtil;
import com.dr.patterns.util.BitmapUtil;
import com.dr.patterns.util.LogUtil;

import java.lang.ref.WeakReference;

public class SetWallpaperTask extends AsyncTask<Void, Void, Boolean> {
    private static final String TAG = SetWallpaperTask.class.getSimpleName();

    private WeakReference<Context> context;

    private String title;
    private WeakReference<Bitmap> bm;

    public SetWallpaperTask(final Context context, final String title, final Bitmap bm) {
        this.context = new WeakReference<Context>(context);
        this.title = title;
        this.bm = new WeakReference<Bitmap>(bm);
    }

    @Override
    protected void onPreExecute() {
        final String message = "Setting wallpaper to '" + title + "'...";
        AppUtil.showToastMessage(context.get(), message);
        LogUtil.i(TAG, message);
    }

    @Override
    public Boolean doInBackground(final Void... params) {
        // The Boolean returned by BitmapUtil.setWallpaper decides which toast onPostExecute shows.
        return BitmapUtil.setWallpaper(context.get(), bm.get());
    }

    @Override
    protected void onPostExecute(final Boolean set) {
        if (set) {
            AppUtil.showToastMessage(context.get(), "Wallpaper set");
        } else {
            AppUtil.showToastMessage(context.get(), "Unable to set wallpaper");
        }
    }
}
