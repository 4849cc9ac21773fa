/*
 * Shared base for the Robolectric tests. Before each test it makes sure the ColourLovers
 * replacement is running and that its URL is in the colourlovers.url system property. Subclasses
 * then launch PatternsActivity and wait on its background work. Server and port are static, so one
 * server serves every test in the JVM until stopServer drops it and the next @Before starts it
 * again. waitUntil drives everything asynchronous by idling the main looper in a loop, so launch,
 * loaded and waitForFetch all rest on it.
 */
package com.dr.patterns;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import colourlovers.ColourLoversServer;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the ColourLovers replacement once, on a free port that the app is pointed at, and
 * launches the app as Android does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {

	static ColourLoversServer server;
	/**
	 * Starts at 0, which lets the first server take any free port; after that it keeps that port,
	 * so later restarts and the fake server in PatternLoversAdapterTest bind the same one.
	 */
	static int port;

	protected ActivityController<PatternsActivity> controller;

	@Before
	public void startServer() throws IOException {
		if (server == null) {
			server = new ColourLoversServer(port);
			port = Integer.parseInt(server.url().replaceFirst(".*:", ""));
			System.setProperty("colourlovers.url", server.url());
		}
	}

	/** Stops the replacement; the next test starts it again on the same port. */
	static void stopServer() {
		if (server != null) {
			server.stop();
			server = null;
		}
	}

	/** A pattern whose image the replacement serves (or 404s, for id 0). */
	static Pattern pattern(int id, String title) {
		Pattern p = new Pattern();
		p.setId(String.valueOf(id));
		p.setTitle(title);
		p.setUsername("user");
		p.setNumHearts("1");
		// Built from the running server's URL, so this needs startServer to have run; an id
		// outside 1 to 1,000,000 gets a 404.
		p.setImageUrl(server.url() + "/images/" + id + ".png");
		return p;
	}

	/** PatternsActivity from the MAIN intent, waiting for its first page. */
	protected PatternsActivity launch() {
		controller = Robolectric.buildActivity(PatternsActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
		// setup runs the activity through create and resume, but the first page is fetched in the
		// background, so the wait is needed before its list is read.
		waitForFetch(controller.get());
		return controller.get();
	}

	/** The pattern of a row, once its image has loaded. */
	protected static Pattern loaded(PatternsActivity activity, int position) {
		Pattern p = (Pattern) activity.getListAdapter().getItem(position);
		waitUntil(() -> p.getBm() != null);
		return p;
	}

	protected static void waitForFetch(PatternsActivity activity) {
		waitUntil(() -> !activity.isFetchingData());
	}

	/** Runs the main looper until the condition holds, as background tasks post their results. */
	protected static void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			// Idling runs the tasks that background work has posted to the main looper, so the
			// condition sees their results; the 10 ms sleep gives those threads time to post more.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			// Fails the test once 20 seconds have passed without the condition holding.
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
