/*
 * Checks the request PatternLoversAdapter sends and how it reads the answer. It uses a one-off JDK
 * HttpServer on the replacement's port that returns fixed XML and records the raw query. load
 * stops the replacement first so the port is free, and stops the fake before returning, so each
 * call gets a fresh server.
 */
package com.dr.patterns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class PatternLoversAdapterTest extends AppHarness {

	/**
	 * Written on the fake server's thread during loadPatterns and read after it returns.
	 */
	private String query;

	/** Answers the adapter's request with xml, in place of the replacement, and keeps its query. */
	private PatternLoversAdapter load(String searchQuery, String xml) throws Exception {
		stopServer();
		// The same port matters because the app still points at the replacement's URL.
		HttpServer fake = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		fake.createContext("/api/patterns", ex -> {
			query = ex.getRequestURI().getRawQuery();
			byte[] body = xml.getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		fake.start();
		try {
			PatternLoversAdapter pla = new PatternLoversAdapter();
			// An offset of 20 shows in every query as resultOffset=20, next to the fixed
			// numResults=10.
			pla.loadPatterns(searchQuery, 20);
			return pla;
		} finally {
			fake.stop(0);
		}
	}

	@Test
	public void queriesAreSentAsColoursOrKeywords() throws Exception {
		String empty = "<patterns totalResults=\"0\"/>";
		load("#FF00aa", empty);
		// Six hex digits go out as hex, with or without a leading #, which is dropped.
		assertEquals("numResults=10&resultOffset=20&hex=FF00aa&format=xml", query);
		load("FF00aa", empty);
		assertEquals("numResults=10&resultOffset=20&hex=FF00aa&format=xml", query);
		load("decade", empty);
		// decade is six hex digits too, so it is sent as a colour, not a word.
		assertEquals("numResults=10&resultOffset=20&hex=decade&format=xml", query);
		load("#decad", empty);
		// Five hex digits after # are no colour, so the whole text is a keyword and # is encoded
		// as %23.
		assertEquals("numResults=10&resultOffset=20&keywords=%23decad&format=xml", query);
		load("blue & red", empty);
		// Spaces become + and & becomes %26, so the query cannot add parameters of its own.
		assertEquals("numResults=10&resultOffset=20&keywords=blue+%26+red&format=xml", query);
		load(null, empty);
		// Without a query neither hex nor keywords is sent.
		assertEquals("numResults=10&resultOffset=20&format=xml", query);
	}

	@Test
	public void answersAreReadLeniently() throws Exception {
		PatternLoversAdapter pla = load(null, "<patterns totalResults=\"many\">"
				+ "<pattern><id>1</id><title>One</title><userName>u</userName><numHearts>2</numHearts>"
				+ "<imageUrl>http://x/1.png</imageUrl></pattern>"
				+ "<pattern><id>2</id><userName>v</userName></pattern></patterns>");
		// A non-numeric totalResults does not fail the load; the total reads 10.
		assertEquals(10, pla.getTotalResults());
		assertEquals(2, pla.getPatterns().size());
		assertEquals("http://x/1.png", pla.getPatterns().get(0).getImageUrl());
		Pattern partial = pla.getPatterns().get(1);
		assertEquals("2", partial.getId());
		// Missing elements leave their fields null instead of dropping the pattern.
		assertNull(partial.getTitle());
		assertNull(partial.getUsername());
	}
}
