/*
 * Saves a pattern as a wallpaper-ready image into the device gallery in the background, then shows
 * a toast for success or failure. The context and source bitmap are held weakly. The title names
 * the gallery entry and appears in the log message.
 */
package com.dr.patterns.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.dr.patterns.util.AppUtil;
import com.dr.patterns.util.BitmapUtil;
import com.dr.patterns.util.LogUtil;

import java.lang.ref.WeakReference;

public class SaveWallpaperTask extends AsyncTask<Void, Void, Boolean> {
    private static final String TAG = SaveWallpaperTask.class.getSimpleName();

    private WeakReference<Context> context;

    private String title;
    private WeakReference<Bitmap> bm;

    public SaveWallpaperTask(final Context context, final String title, final Bitmap bm) {
        this.context = new WeakReference<Context>(context);
        this.title = title;
        this.bm = new WeakReference<Bitmap>(bm);
    }

    @Override
    protected void onPreExecute() {
        final String message = "Saving '" + title + "' to gallery...";
        LogUtil.i(TAG, message);
    }

    @Override
    public Boolean doInBackground(final Void... params) {
        boolean ret = false;
        // Success means insertImage returned a non-null value. Any exception, including one caused
        // by a missing context or bitmap, leaves the result false.
        try {
            final Bitmap wbm = BitmapUtil.createWallpaperBitmap(context.get(), bm.get());
            if (wbm != null) {
                ret = BitmapUtil.insertImage(context.get().getContentResolver(), wbm, title) != null;
            }
            // The generated bitmap is recycled once it has been inserted; the source bitmap held
            // by the task is not recycled here.
            wbm.recycle();
        } catch (final Exception e) {
            LogUtil.e(TAG, "Unable to save wallpaper", e);
        }
        return ret;
    }

    @Override
    protected void onPostExecute(final Boolean set) {
        if (set) {
            AppUtil.showToastMessage(context.get(), "Wallpaper saved into gallery");
        } else {
            AppUtil.showToastMessage(context.get(), "Unable to save wallpaper into gallery");
        }
    }
}
