package com.dr.patterns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class LaunchTest extends AppHarness {

	@Test
	public void firstLaunchShowsHowToAndARandomPage() {
		PatternsActivity activity = launch();
		assertNotNull(activity.getListView());
		for (int id : new int[] { R.id.button_prev, R.id.button_next, R.id.button_search, R.id.button_favourites,
				R.id.button_random, R.id.ad }) {
			assertNotNull(activity.findViewById(id));
		}
		AlertDialog howTo = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.info_text), org.robolectric.Shadows.shadowOf(howTo).getMessage().toString());
		assertEquals("Pattern Wallpapers", activity.getTitle().toString());
		int rows = activity.getListAdapter().getCount();
		assertTrue(rows > 0 && rows <= 10);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ad).getVisibility());
	}
}
