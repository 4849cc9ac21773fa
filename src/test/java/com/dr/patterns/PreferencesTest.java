/*
 * Checks the preferences dialog. It shows stored values on its seek bars and saves the bars'
 * values back through Preferences. It applies them at once by registering or dropping the shake
 * listener and by starting or stopping WallpaperChangerService. Values are stored before launch
 * and read back through fresh Preferences objects after each save.
 */
package com.dr.patterns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.widget.SeekBar;

import com.dr.patterns.service.WallpaperChangerService;
import com.dr.patterns.util.Preferences;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

public class PreferencesTest extends AppHarness {

	@Test
	public void dialogShowsAndSavesTheSettings() {
		Application app = RuntimeEnvironment.getApplication();
		ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
		// The accelerometer is added first so the activity can register a shake listener at
		// launch.
		sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		Preferences prefs = new Preferences(app);
		prefs.setShakeSensivity(7);
		prefs.setMaxFavouritePatterns(30);
		prefs.setIntervalAutoWallpaper(5);
		ShadowApplication shadowApp = shadowOf(app);

		PatternsActivity activity = launch();
		// With an interval stored, launching starts the wallpaper service.
		assertEquals(WallpaperChangerService.class.getName(), shadowApp.getNextStartedService().getComponent().getClassName());
		assertFalse(sensors.getListeners().isEmpty());

		shadowOf(activity).clickMenuItem(R.id.menu_preferences);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		SeekBar shake = (SeekBar) dialog.findViewById(R.id.seekBarShakeSensivity);
		SeekBar hearts = (SeekBar) dialog.findViewById(R.id.seekBarMaxHearts);
		SeekBar interval = (SeekBar) dialog.findViewById(R.id.seekBarMinAutoWallpaper);
		// The bars show converted values: shake 7 gives progress 3 (10 minus the value), 30 hearts
		// give 2 (a tenth, minus one) and interval 5 gives 4 (minus one).
		assertEquals(3, shake.getProgress());
		assertEquals(2, hearts.getProgress());
		assertEquals(4, interval.getProgress());

		shake.setProgress(0);
		hearts.setProgress(4);
		interval.setProgress(9);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(activity.getMainLooper()).idle();
		prefs = new Preferences(app);
		// Reversing those rules, progress 0, 4 and 9 store 10, 50 and 10.
		assertEquals(10, prefs.getShakeSensivity());
		assertEquals(50, prefs.getMaxFavouritePatterns());
		assertEquals(10, prefs.getIntervalAutoWallpaper());
		// Shake sensitivity 10 drops the shake listener, and interval 10 stops the service without
		// starting it again.
		assertTrue(sensors.getListeners().isEmpty());
		Intent stopped = shadowApp.getNextStoppedService();
		assertEquals(WallpaperChangerService.class.getName(), stopped.getComponent().getClassName());
		assertNull(shadowApp.getNextStartedService());

		shadowOf(activity).clickMenuItem(R.id.menu_preferences);
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		((SeekBar) dialog.findViewById(R.id.seekBarShakeSensivity)).setProgress(2);
		((SeekBar) dialog.findViewById(R.id.seekBarMinAutoWallpaper)).setProgress(0);
		// Progress 2 stores sensitivity 8, which registers the listener again; progress 0 stores
		// interval 1, which starts the service again.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(activity.getMainLooper()).idle();
		assertEquals(1, new Preferences(app).getIntervalAutoWallpaper());
		assertFalse(sensors.getListeners().isEmpty());
		assertEquals(WallpaperChangerService.class.getName(), shadowApp.getNextStartedService().getComponent().getClassName());
	}
}
