/*
 * Checks hearts: toggling a pattern's heart from its dialog, showing the stored hearts as a list
 * with no server request, and the storage format and size limit. storedIds reads the hearts
 * through a fresh Preferences each time. It therefore sees what is stored, in stored order, rather
 * than any state the activity holds.
 */
package com.dr.patterns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.TextView;

import com.dr.patterns.util.Preferences;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class HeartsTest extends AppHarness {

	private static List<String> storedIds() {
		List<String> ret = new ArrayList<String>();
		for (Pattern p : new Preferences(RuntimeEnvironment.getApplication()).getFavouritePatterns()) {
			ret.add(p.getId());
		}
		return ret;
	}

	/** Taps the row once its image has loaded and clicks the dialog's heart button. */
	private static String heartRow(PatternsActivity activity, int position) {
		// The row is opened only after its image has loaded, because a row without one shows a
		// toast instead of the dialog.
		loaded(activity, position);
		activity.getListView().performItemClick(null, position, position);
		Dialog dialog = ShadowDialog.getLatestDialog();
		TextView heart = (TextView) dialog.findViewById(R.id.button_heart_wallpaper);
		// The label is read before the click, so it shows the state before toggling: Heart means
		// not yet hearted.
		String label = heart.getText().toString();
		heart.performClick();
		return label;
	}

	@Test
	public void heartsAreStoredShownWithoutARequestAndUnhearted() {
		PatternsActivity activity = launch();
		String first = ((Pattern) activity.getListAdapter().getItem(0)).getId();
		String second = ((Pattern) activity.getListAdapter().getItem(1)).getId();
		assertEquals("Heart", heartRow(activity, 0));
		assertEquals("Pattern added to your hearts", ShadowToast.getTextOfLatestToast());
		assertEquals("Heart", heartRow(activity, 1));
		// Newest first: the heart added second is stored ahead of the first.
		assertEquals(List.of(second, first), storedIds());
		assertEquals("Unheart", heartRow(activity, 0));
		assertEquals("Pattern removed from your hearts", ShadowToast.getTextOfLatestToast());
		assertEquals(List.of(second), storedIds());
		// Hearting row 0 again puts it first, so the stored order is first, second for the
		// relaunch below.
		heartRow(activity, 0);

		// Destroying and relaunching shows the hearts come from storage, not from the old
		// activity.
		controller.pause().stop().destroy();
		activity = launch();
		activity.findViewById(R.id.button_favourites).performClick();
		// The heart list is shown at once, with no fetch running.
		assertFalse(activity.isFetchingData());
		assertEquals("Heart Patterns", activity.getTitle().toString());
		assertEquals(2, activity.getListAdapter().getCount());
		assertEquals(first, ((Pattern) activity.getListAdapter().getItem(0)).getId());

		assertEquals("Unheart", heartRow(activity, 0));
		// Unhearting in the heart list removes the row at once, leaving only the other pattern.
		assertEquals(1, activity.getListAdapter().getCount());
		assertEquals(second, ((Pattern) activity.getListAdapter().getItem(0)).getId());
		// All hearts fit on one page, so next stays disabled.
		assertFalse(activity.findViewById(R.id.button_next).isEnabled());
		assertEquals(List.of(second), storedIds());

		// Going to a random page and back rebuilds the heart list from storage, still with one
		// row.
		shadowOf(activity).clickMenuItem(R.id.menu_random);
		waitForFetch(activity);
		shadowOf(activity).clickMenuItem(R.id.menu_favourite);
		assertEquals("Heart Patterns", activity.getTitle().toString());
		assertEquals(1, activity.getListAdapter().getCount());
	}

	@Test
	public void storageKeepsQuotedTitlesAndTrimsToTheMaximum() {
		// Quotes, commas and equals signs in the title must survive marshall and unmarshall
		// unchanged.
		Pattern odd = pattern(7, "Say \"hi\", a=b, \"=\"");
		Pattern back = Pattern.unmarshall(odd.marshall());
		assertEquals(odd.getTitle(), back.getTitle());
		assertEquals("7", back.getId());
		assertEquals("user", back.getUsername());
		assertEquals(odd.getImageUrl(), back.getImageUrl());

		Preferences prefs = new Preferences(RuntimeEnvironment.getApplication());
		// With a limit of 10, adding 1 to 12 keeps the newest ten, 12 down to 3. Adding 5 again
		// moves it to the front instead of storing it twice, so 4 and 3 stay: 5, 12, 11, 10, 9, 8,
		// 7, 6, 4, 3.
		prefs.setMaxFavouritePatterns(10);
		for (int i = 1; i <= 12; i++) {
			prefs.addFavouritePattern(pattern(i, "P" + i));
		}
		prefs.addFavouritePattern(pattern(5, "P5"));
		List<String> ids = storedIds();
		assertEquals(10, ids.size());
		assertEquals(List.of("5", "12", "11", "10", "9", "8", "7", "6", "4", "3"), ids);
		// A new Preferences reads the same order back, with the moved entry's title intact.
		assertEquals("P5", new Preferences(RuntimeEnvironment.getApplication()).getFavouritePatterns().get(0).getTitle());
	}
}
