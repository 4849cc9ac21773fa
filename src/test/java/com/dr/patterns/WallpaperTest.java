/*
 * Checks the wallpaper flows: how rows show their patterns, the toasts for a failed or pending
 * image, setting and saving a pattern from its dialog, and WallpaperChangerService choosing a
 * random heart. Results are read from Robolectric's WallpaperManager and ContentResolver shadows.
 * Each asynchronous step is awaited through the toast it ends with.
 */
package com.dr.patterns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dr.patterns.service.WallpaperChangerService;
import com.dr.patterns.util.Preferences;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class WallpaperTest extends AppHarness {

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	private static Bitmap wallpaper() {
		// The shadow keeps the last bitmap set for the system wallpaper; it is null while none has
		// been set.
		return shadowOf(WallpaperManager.getInstance(app())).getBitmap(WallpaperManager.FLAG_SYSTEM);
	}

	/** Launches and taps the first row once its image has loaded. */
	private PatternsActivity openFirstPattern() {
		PatternsActivity activity = launch();
		Pattern first = loaded(activity, 0);
		ListView list = activity.getListView();
		// The click goes through the list, so the activity's selected pattern must be the very
		// object the adapter loaded.
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertSame(first, activity.getPatternSelected());
		return activity;
	}

	@Test
	public void rowsShowTheirPatternsTiled() {
		PatternsActivity activity = launch();
		Pattern first = loaded(activity, 0);
		View row = activity.getListView().getChildAt(0);
		assertEquals(first.getTitle(), ((TextView) row.findViewById(R.id.title)).getText().toString());
		// The second line reads #id by user, ending with a space.
		assertEquals("#" + first.getId() + " by " + first.getUsername() + " ",
				((TextView) row.findViewById(R.id.id_and_user)).getText().toString());
		BitmapDrawable shown = (BitmapDrawable) ((ImageView) row.findViewById(R.id.pattern)).getDrawable();
		assertSame(first.getBm(), shown.getBitmap());
		// REPEAT shows the row tiles the pattern rather than stretching it.
		assertEquals(Shader.TileMode.REPEAT, shown.getTileModeX());
	}

	@Test
	public void aFailedDownloadToastsAndAnUnloadedRowCannotBeOpened() {
		// Id 0 gets a 404 from the replacement, so this heart's image download fails.
		new Preferences(app()).addFavouritePattern(pattern(0, "Heart 0"));
		PatternsActivity activity = launch();
		activity.findViewById(R.id.button_favourites).performClick();
		// The heart list appears without a fetch, but its image is not loaded yet, so tapping the
		// row gives a toast instead of the dialog.
		activity.getListView().performItemClick(null, 0, 0);
		assertEquals("Pattern not loaded yet...", ShadowToast.getTextOfLatestToast());
		// The failed download ends with its own toast, which waitUntil awaits.
		waitUntil(() -> "Pattern Heart 0 was not fetched. Out of memory?".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void setTilesThePatternToTheWallpapersSize() {
		openFirstPattern();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue((dialog.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertEquals("Heart", ((TextView) dialog.findViewById(R.id.button_heart_wallpaper)).getText().toString());
		dialog.findViewById(R.id.button_set_wallpaper).performClick();
		waitUntil(() -> "Wallpaper set".equals(ShadowToast.getTextOfLatestToast()));
		DisplayMetrics dm = app().getResources().getDisplayMetrics();
		// The set bitmap has the display's size, the size createWallpaperBitmap picked here.
		assertEquals(dm.widthPixels, wallpaper().getWidth());
		assertEquals(dm.heightPixels, wallpaper().getHeight());
	}

	@Test
	public void saveInsertsOneImageIntoTheGallery() {
		String title = openFirstPattern().getPatternSelected().getTitle();
		ShadowDialog.getLatestDialog().findViewById(R.id.button_save_wallpaper).performClick();
		waitUntil(() -> "Wallpaper saved into gallery".equals(ShadowToast.getTextOfLatestToast()));
		// One insert in all, so the thumbnail step adds no gallery row of its own.
		List<ShadowContentResolver.InsertStatement> inserts = shadowOf(app().getContentResolver()).getInsertStatements();
		assertEquals(1, inserts.size());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, inserts.get(0).getUri());
		assertEquals(title, inserts.get(0).getContentValues().getAsString(MediaStore.Images.Media.TITLE));
	}

	@Test
	public void theServiceSetsARandomHeartFromThreeAsWallpaper() throws InterruptedException {
		Preferences prefs = new Preferences(app());
		prefs.setIntervalAutoWallpaper(1);
		prefs.addFavouritePattern(pattern(1, "Heart 1"));
		prefs.addFavouritePattern(pattern(2, "Heart 2"));
		ServiceController<WallpaperChangerService> service = Robolectric.buildService(WallpaperChangerService.class)
				.create().startCommand(0, 1);
		// After a second the service, given only two hearts, has shown no toast and set no
		// wallpaper, so it needs at least three.
		Thread.sleep(1000);
		shadowOf(app().getMainLooper()).idle();
		assertNull(ShadowToast.getTextOfLatestToast());
		assertNull(wallpaper());
		// Destroyed so the next run starts a fresh service that sees the third heart.
		service.destroy();

		prefs.addFavouritePattern(pattern(3, "Heart 3"));
		service = Robolectric.buildService(WallpaperChangerService.class).create().startCommand(0, 1);
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		// Any of the three hearts may be chosen.
		assertTrue(ShadowToast.getTextOfLatestToast().matches("Wallpaper set to Heart [123]"));
		assertEquals(app().getResources().getDisplayMetrics().widthPixels, wallpaper().getWidth());
		service.destroy();
	}
}
