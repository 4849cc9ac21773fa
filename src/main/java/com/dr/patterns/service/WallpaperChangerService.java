/*
 * A sticky background service that runs a Timer while auto wallpaper is enabled. On each run the
 * timer picks a random favourite pattern, downloads it and sets it as the wallpaper. The timer
 * thread posts a toast message through a Handler so the toast is shown on the main thread.
 * onDestroy cancels the timer.
 */
package com.dr.patterns.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.dr.patterns.Pattern;
import com.dr.patterns.util.AppUtil;
import com.dr.patterns.util.BitmapUtil;
import com.dr.patterns.util.LogUtil;
import com.dr.patterns.util.Preferences;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class WallpaperChangerService extends Service {
    private final static String TAG = WallpaperChangerService.class.getSimpleName();

    private Preferences prefs;

    private Timer timer;

    /**
     * Index of the last chosen favourite, read and written only on the timer thread. A value of -1
     * means nothing has been chosen yet.
     */
    private int currentWallpaperIndex = -1;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        LogUtil.d(TAG, "onCreate");
        prefs = new Preferences(getApplicationContext());
    }

    @Override
    public void onDestroy() {
        LogUtil.d(TAG, "onDestroy");
        stopTimer();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        startTimer();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startTimer();
        return START_STICKY;
    }

    private void startTimer () {
        LogUtil.d(TAG, "doStart");
        // A timer that is already running is left alone, so repeated start commands never schedule
        // a second one.
        if (prefs.isAutoWallpaperEnabled() && timer == null) {
            // Interval in milliseconds: a setting of 3 gives 3 * 3 * 10 * 60 * 1000 = 5,400,000
            // ms, which is 90 minutes. The first run happens immediately, with a delay of 0.
            int interval = prefs.getIntervalAutoWallpaper() * prefs.getIntervalAutoWallpaper() * 10 * 60 * 1000;

            timer = new Timer();
            timer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    List<Pattern> patterns = prefs.getFavouritePatterns();
                                    // Needs at least three favourites. The loop draws again until
                                    // the index differs from the previous pick, so the same
                                    // pattern is never chosen twice in a row.
                                    if (patterns.size() > 2) {
                                        int index;
                                        do {
                                            index = (int)Math.floor(patterns.size()*Math.random());
                                        } while (index == currentWallpaperIndex);
                                        currentWallpaperIndex = index;
                                        final Pattern pattern = patterns.get(index);
                                        final Bitmap bm = BitmapUtil.fetchBitmap(pattern.getImageUrl());
                                        if (bm != null && BitmapUtil.setWallpaper(getApplicationContext(), bm)) {
                                            final String message = "Wallpaper set to " + pattern.getTitle();
                                            final Message msg = toastHandler.obtainMessage();
                                            msg.getData().putString("message", message);
                                            toastHandler.sendMessage(msg);
                                        }
                                        // The bitmap is recycled whether or not setting the
                                        // wallpaper succeeded.
                                        if (bm != null) {
                                            bm.recycle();
                                        }
                                    }

                                }
                            },
                            0,
                            interval);
        }
    }

    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Created with the service on the main thread, so it is bound to the main looper and
     * handleMessage runs there.
     */
    private final Handler toastHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            final String message = msg.getData().getString("message");
            AppUtil.showToastMessage(getApplicationContext(), message);
        }
    };
}
