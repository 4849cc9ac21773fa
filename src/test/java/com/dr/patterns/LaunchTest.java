/*
 * Checks what a launch shows: the crash handler and the layout, the how-to dialog on first launch
 * only, a random first page, the toast when the server is down, and the ad hidden by the pro key.
 * Every launch goes through AppHarness, so the replacement server is running unless a test stops
 * it first.
 */
package com.dr.patterns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.pm.PackageInfo;
import android.view.View;

import com.admob.android.ads.AdView;
import com.dr.patterns.util.AppUtil;
import com.dr.patterns.util.TopExceptionHandler;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LaunchTest extends AppHarness {

	private static int howToDialogsShown() {
		int ret = 0;
		// getShownDialogs keeps every dialog shown during the test, so the count adds up across
		// launches.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof AlertDialog && RuntimeEnvironment.getApplication().getString(R.string.info_text)
					.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))) {
				ret++;
			}
		}
		return ret;
	}

	@Test
	public void firstLaunchShowsHowToAndARandomPage() {
		// Checked before launch, so the handler is already in place before any activity exists.
		assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof TopExceptionHandler);
		PatternsActivity activity = launch();
		assertNotNull(activity.getListView());
		for (int id : new int[] { R.id.button_prev, R.id.button_next, R.id.button_search, R.id.button_favourites,
				R.id.button_random, R.id.ad }) {
			assertNotNull(activity.findViewById(id));
		}
		assertEquals(1, howToDialogsShown());
		assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog));
		assertEquals("Pattern Wallpapers", activity.getTitle().toString());
		int rows = activity.getListAdapter().getCount();
		assertTrue(rows > 0 && rows <= 10);
		// A random first page starts somewhere within the server's 1,000,000 patterns.
		assertTrue(activity.getIndex() >= 0 && activity.getIndex() < 1000000);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ad).getVisibility());
		// No crash report is waiting, so no chooser is started.
		assertNull(shadowOf(activity).getNextStartedActivity());

		controller.pause().stop().destroy();
		launch();
		// A second launch does not show the how-to again; only the info menu item brings it back.
		assertEquals(1, howToDialogsShown());
		shadowOf(controller.get()).clickMenuItem(R.id.menu_info);
		assertEquals(2, howToDialogsShown());
	}

	@Test
	public void aServerThatDoesNotAnswerIsToasted() {
		// The harness started the server before the test; stopping it makes the fetch fail to
		// connect.
		stopServer();
		launch();
		assertEquals("Unable to retrieve patterns. ColourLovers not responding.", ShadowToast.getTextOfLatestToast());
		assertEquals(0, controller.get().getListAdapter().getCount());
	}

	@Test
	public void theProKeyHidesTheAd() {
		PackageInfo key = new PackageInfo();
		key.packageName = AppUtil.APP_PRO_KEY;
		// Installing a package under the pro key's name is enough to hide the ad.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(key);
		AdView ad = (AdView) launch().findViewById(R.id.ad);
		assertEquals(View.GONE, ad.getVisibility());
		assertEquals(0, ad.getRequestInterval());
	}
}
