package com.dr.patterns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Context;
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

	private static Pattern heart(int position) {
		Pattern p = new Pattern();
		p.setId(String.valueOf(position + 1));
		p.setTitle("Heart " + position);
		p.setUsername("user");
		p.setNumHearts("1");
		p.setImageUrl(server.url() + "/images/" + (position + 1) + ".png");
		return p;
	}

	/** Launches and taps the first row once its image has loaded; returns the dialog. */
	private Dialog openFirstPattern() {
		PatternsActivity activity = launch();
		ListView list = activity.getListView();
		Pattern first = (Pattern) list.getAdapter().getItem(0);
		waitUntil(() -> first.getBm() != null);
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertSame(first, activity.getPatternSelected());
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void rowsShowTheirPatternsTiled() {
		PatternsActivity activity = launch();
		ListView list = activity.getListView();
		Pattern first = (Pattern) list.getAdapter().getItem(0);
		waitUntil(() -> first.getBm() != null);
		View row = list.getChildAt(0);
		assertEquals(first.getTitle(), ((TextView) row.findViewById(R.id.title)).getText().toString());
		assertEquals("#" + first.getId() + " by " + first.getUsername() + " ",
				((TextView) row.findViewById(R.id.id_and_user)).getText().toString());
		BitmapDrawable shown = (BitmapDrawable) ((ImageView) row.findViewById(R.id.pattern)).getDrawable();
		assertSame(first.getBm(), shown.getBitmap());
		assertEquals(Shader.TileMode.REPEAT, shown.getTileModeX());
		assertEquals(20, first.getBm().getWidth());
	}

	@Test
	public void aFailedDownloadToastsAndAnUnloadedRowCannotBeOpened() {
		Pattern missing = heart(-1);
		new Preferences(RuntimeEnvironment.getApplication()).addFavouritePattern(missing);
		PatternsActivity activity = launch();
		activity.findViewById(R.id.button_favourites).performClick();
		ListView list = activity.getListView();
		list.performItemClick(null, 0, 0);
		assertEquals("Pattern not loaded yet...", ShadowToast.getTextOfLatestToast());
		waitUntil(() -> "Pattern Heart -1 was not fetched. Out of memory?".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void tappingALoadedRowOpensTheFullScreenDialog() {
		Dialog dialog = openFirstPattern();
		assertTrue(dialog.isShowing());
		assertTrue((dialog.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertEquals("Heart", ((TextView) dialog.findViewById(R.id.button_heart_wallpaper)).getText().toString());
		BitmapDrawable shown = (BitmapDrawable) ((ImageView) dialog.findViewById(R.id.dialog_pattern)).getDrawable();
		assertEquals(Shader.TileMode.REPEAT, shown.getTileModeY());
	}

	@Test
	public void setMakesAWallpaperOfTheScreensSize() {
		Dialog dialog = openFirstPattern();
		dialog.findViewById(R.id.button_set_wallpaper).performClick();
		waitUntil(() -> "Wallpaper set".equals(ShadowToast.getTextOfLatestToast()));
		DisplayMetrics dm = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
		Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(RuntimeEnvironment.getApplication()))
				.getBitmap(WallpaperManager.FLAG_SYSTEM);
		assertEquals(dm.widthPixels, wallpaper.getWidth());
		assertEquals(dm.heightPixels, wallpaper.getHeight());
	}

	@Test
	public void saveInsertsOneImageIntoTheGallery() {
		Dialog dialog = openFirstPattern();
		String title = controller.get().getPatternSelected().getTitle();
		dialog.findViewById(R.id.button_save_wallpaper).performClick();
		waitUntil(() -> "Wallpaper saved into gallery".equals(ShadowToast.getTextOfLatestToast()));
		List<ShadowContentResolver.InsertStatement> inserts = shadowOf(
				RuntimeEnvironment.getApplication().getContentResolver()).getInsertStatements();
		assertEquals(1, inserts.size());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, inserts.get(0).getUri());
		assertEquals(title, inserts.get(0).getContentValues().getAsString(MediaStore.Images.Media.TITLE));
	}

	@Test
	public void theServiceSetsARandomHeartAsWallpaper() {
		Application app = RuntimeEnvironment.getApplication();
		Preferences prefs = new Preferences(app);
		prefs.setIntervalAutoWallpaper(1);
		prefs.addFavouritePattern(heart(0));
		prefs.addFavouritePattern(heart(1));
		ServiceController<WallpaperChangerService> twoHearts = Robolectric.buildService(WallpaperChangerService.class)
				.create().startCommand(0, 1);
		sleep(1000);
		shadowOf(app.getMainLooper()).idle();
		assertEquals(null, ShadowToast.getTextOfLatestToast());
		twoHearts.destroy();

		prefs.addFavouritePattern(heart(2));
		ServiceController<WallpaperChangerService> service = Robolectric.buildService(WallpaperChangerService.class)
				.create().startCommand(0, 1);
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertTrue(ShadowToast.getTextOfLatestToast().matches("Wallpaper set to Heart [012]"));
		assertNotNull(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM));
		service.destroy();
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}
}
