/*
 * Installs an app-wide uncaught exception handler at startup and caches the WebView user agent
 * string in a static field. getUserAgent returns "tst" until onCreate has run.
 */
package com.dr.patterns;

import android.app.Application;
import android.webkit.WebView;

import com.dr.patterns.util.TopExceptionHandler;

public class PatternsApplication extends Application {
    private static String userAgent = "tst";

    public PatternsApplication() {
        super();
    }

    @Override
    public void onTerminate() {
    }

    @Override
    public void onCreate() {
        Thread.setDefaultUncaughtExceptionHandler(new TopExceptionHandler(this));

        WebView v = new WebView(getApplicationContext());
        userAgent = v.getSettings().getUserAgentString();
        v.destroy();
    }

    public static String getUserAgent () {
        return userAgent;
    }
}
