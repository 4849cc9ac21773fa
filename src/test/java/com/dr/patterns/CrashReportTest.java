/*
 * Checks crash reporting end to end. An uncaught exception on a thread is written to the app's
 * stack.trace file. The next launch of PatternsActivity offers that report through a mail chooser
 * and deletes the file. The thread has no handler of its own, so the exception goes to the
 * process-wide default handler.
 */
package com.dr.patterns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class CrashReportTest extends AppHarness {

	@Test
	public void aCrashIsReportedByMailOnTheNextLaunch() throws Exception {
		Thread crash = new Thread(() -> {
			throw new IllegalStateException("boom", new IOException("disk gone"));
		});
		crash.start();
		// Joining waits until the handler has written the file, so it can be read right away.
		crash.join();
		Application app = RuntimeEnvironment.getApplication();
		File trace = app.getFileStreamPath("stack.trace");
		String report = new String(Files.readAllBytes(trace.toPath()));
		assertTrue(report.startsWith("java.lang.IllegalStateException: boom"));
		// The cause follows under its own heading, and the app's version and package appear in the
		// report as well.
		assertTrue(report.contains("--------- Cause ---------\n\njava.io.IOException: disk gone"));
		assertTrue(report.contains("VersionName: 1.0\nPackageName: com.dr.patterns\n"));

		PatternsActivity activity = launch();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("Pattern Wallpapers Crash Report - 1.0", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(report));
		// The file is gone after launch, so the same crash is offered only once.
		assertFalse(trace.exists());
	}
}
