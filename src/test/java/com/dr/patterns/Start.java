/*
 * Runs the app as a JUnit method so Robolectric supplies the Android runtime, and prints a text
 * view of the first page to standard output.
 */
package com.dr.patterns;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Test;

/**
 * The app's start, not a test (README): PatternsApplication, then PatternsActivity from the MAIN
 * intent, against the ColourLovers replacement on a free local port. Prints the window title, then
 * each row of the page with its image's size once loaded.
 */
public class Start extends AppHarness {

	@Test
	public void start() {
		PatternsActivity activity = launch();
		System.out.println(activity.getTitle());
		ListAdapter adapter = activity.getListAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each row view is built by the adapter first; the loop then waits for that pattern's
			// image before reading the row's drawable size.
			View row = adapter.getView(i, null, activity.getListView());
			loaded(activity, i);
			ImageView image = (ImageView) row.findViewById(R.id.pattern);
			System.out.println(((TextView) row.findViewById(R.id.title)).getText() + " | "
					+ ((TextView) row.findViewById(R.id.id_and_user)).getText() + "| image "
					+ image.getDrawable().getIntrinsicWidth() + "x" + image.getDrawable().getIntrinsicHeight());
		}
	}
}
