/*
 * An AsyncTask that downloads a pattern's image off the main thread, caches the bitmap on the
 * Pattern and tiles it into the given ImageView. It holds both only through weak references.
 */
package com.dr.patterns.task;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.dr.patterns.Pattern;
import com.dr.patterns.PatternsAdapter;
import com.dr.patterns.util.AppUtil;
import com.dr.patterns.util.BitmapUtil;
import com.dr.patterns.util.LogUtil;

import java.lang.ref.WeakReference;

public class DownloadImageTask extends AsyncTask<Object, Void, Bitmap> {
    private WeakReference<ImageView> imageView = null;
    private WeakReference<Pattern> pattern = null;

    @Override
    protected void onPreExecute() {
    }

    @Override
    public Bitmap doInBackground(final Object... params) {
        // params must be the ImageView and then the Pattern, in that order; any other types fail
        // the casts.
        imageView = new WeakReference<ImageView>((ImageView)params[0]);
        pattern = new WeakReference<Pattern>((Pattern)params[1]);

        return BitmapUtil.fetchBitmap(pattern.get().getImageUrl());
    }

    @Override
    protected void onPostExecute(final Bitmap bm) {
        try {
            if(!isCancelled()) {
                if (bm == null) {
                    AppUtil.showToastMessage(imageView.get().getContext(), "Pattern " + pattern.get().getTitle() + " was not fetched. Out of memory?");
                }
                if (imageView != null && imageView.get() != null && bm != null) {
                    // Storing the bitmap on the pattern lets PatternsAdapter reuse the row and
                    // skip another download. Any failure here, such as a view that has been
                    // collected, is only logged.
                    pattern.get().setBm(bm);
                    PatternsAdapter.setPatternInView(bm, imageView.get());
                }
            }
        } catch (final Exception e) {
            LogUtil.e("e", e.toString(), e);
        }
    }
}
