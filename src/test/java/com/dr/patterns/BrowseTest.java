/*
 * Checks browsing: paging through search results with prev and next, cancelling a page load,
 * searching by colour or by word, and loading a random page from the random button, the menu or a
 * shake. Searches are sent as ACTION_SEARCH intents to the already running activity. Each step
 * waits until the activity reports no fetch in progress before the title, index and buttons are
 * read.
 */
package com.dr.patterns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

public class BrowseTest extends AppHarness {

	private PatternsActivity search(String query) {
		// newIntent delivers the search to the activity built by launch, so launch must come
		// first.
		controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query));
		waitForFetch(controller.get());
		return controller.get();
	}

	private void click(int id) {
		controller.get().findViewById(id).performClick();
		waitForFetch(controller.get());
	}

	@Test
	public void nextAndPrevPageThroughTheMatches() {
		launch();
		PatternsActivity activity = search("retro dots");
		// The title shows the total from the replacement server and the 1-based range of the
		// current page of 10.
		assertEquals("21944 matches for \"retro dots\" (1-10)", activity.getTitle().toString());
		View prev = activity.findViewById(R.id.button_prev);
		View next = activity.findViewById(R.id.button_next);
		assertFalse(prev.isEnabled());
		assertTrue(next.isEnabled());

		click(R.id.button_next);
		// After next the range reads 11-20, so the index moved from 0 to 10.
		assertEquals("21944 matches for \"retro dots\" (11-20)", activity.getTitle().toString());
		assertTrue(prev.isEnabled());
		click(R.id.button_prev);
		assertEquals(0, activity.getIndex());
		assertFalse(prev.isEnabled());

		search("plaid");
		// An empty result still shows a range, 1-0, rather than none; the same activity is reused,
		// so prev and next are the views fetched above.
		assertEquals("0 matches for \"plaid\" (1-0)", activity.getTitle().toString());
		assertFalse(next.isEnabled());
	}

	@Test
	public void cancellingTheLoadingDialogRestoresTheOffset() {
		PatternsActivity activity = launch();
		search("retro");
		// No wait here: the load is still running and its loading dialog is showing, yet the index
		// has already moved to 10.
		activity.findViewById(R.id.button_next).performClick();
		assertEquals(10, activity.getIndex());
		// Cancelling that dialog and running the posted work puts the index back to the page shown
		// before and leaves no fetch running.
		ShadowDialog.getLatestDialog().cancel();
		shadowOf(activity.getMainLooper()).idle();
		assertEquals(0, activity.getIndex());
		assertFalse(activity.isFetchingData());
	}

	@Test
	public void searchTakesColoursAndWords() {
		launch();
		PatternsActivity activity = search("#FF0000");
		// #FF0000 is sent as a hex colour, so the total counts patterns holding that colour, not a
		// word.
		assertEquals("200431 matches for \"#FF0000\" (1-10)", activity.getTitle().toString());
		search("VINTAGE");
		// The upper-case query still matches, since the server lower-cases keywords; titles show
		// the word capitalised.
		assertTrue(activity.getTitle().toString().endsWith(" matches for \"VINTAGE\" (1-10)"));
		assertTrue(((Pattern) activity.getListAdapter().getItem(0)).getTitle().contains("Vintage"));
	}

	@Test
	public void randomButtonMenuAndShakeLoadRandomPages() {
		ShadowSensorManager sensors = shadowOf((SensorManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.SENSOR_SERVICE));
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		// The accelerometer has to exist before launch, so the activity can register its shake
		// listener on it.
		sensors.addSensor(accelerometer);
		PatternsActivity activity = launch();

		// Each random load is preceded by a search, so a passing check shows the query was cleared
		// and the title reset.
		search("retro");
		click(R.id.button_random);
		assertRandomPage(activity);
		search("retro");
		shadowOf(activity).clickMenuItem(R.id.menu_random);
		waitForFetch(activity);
		assertRandomPage(activity);
		search("retro");
		// A phone lying still reads gravity alone, which is no shake.
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { 0, 0, 9.81f }).build());
		assertEquals("retro", activity.getSearchQuery());
		// 30 m/s² on one axis is taken as a shake and starts a random page.
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { 30, 0, 0 }).build());
		waitForFetch(activity);
		assertRandomPage(activity);
	}

	private static void assertRandomPage(PatternsActivity activity) {
		assertNull(activity.getSearchQuery());
		assertEquals("Pattern Wallpapers", activity.getTitle().toString());
		assertTrue(activity.getListAdapter().getCount() > 0);
	}
}
