// A small working replacement for the ColourLovers patterns API, which can't be reached from
// here. JDK only. Its 1,000,000 patterns are made by rule from their position: a title of words,
// a user, a number of hearts and two or three colours from a small palette.
//   GET /api/patterns?numResults=&resultOffset=[&hex=RRGGBB|&keywords=w1+w2]&format=xml
//   GET /images/<id>.png   a tile drawn from the pattern's colours; an unknown id gets 404.
// Run on its own: java -cp target/test-classes colourlovers.ColourLoversServer [port]
package colourlovers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import javax.imageio.ImageIO;

public class ColourLoversServer {

	public static final int COUNT = 1000000;

	static final String[] WORDS = { "retro", "floral", "dots", "stripes", "waves", "grid", "paisley", "summer",
			"winter", "ocean", "forest", "candy", "vintage", "tiles", "stars", "hearts" };
	static final String[] USERS = { "ana", "bruno", "chloe", "dmitri", "emma", "farid", "greta", "hiro" };
	static final int[] PALETTE = { 0xFF0000, 0x00FF00, 0x0000FF, 0xFFFF00, 0xFF00FF, 0x00FFFF, 0x000000,
			0xFFFFFF, 0xFF8800, 0x884400, 0x888888, 0x8800FF };

	private final HttpServer server;

	public ColourLoversServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/api/patterns", this::patterns);
		server.createContext("/images/", this::image);
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** Mixes a position into well spread bits, so neighbours don't look alike. */
	static int hash(int i) {
		int h = i * 0x9E3779B1;
		return h ^ (h >>> 15);
	}

	/** Indexes into WORDS of the pattern's three title words. */
	static int word(int i, int k) {
		return (hash(i) >>> (4 * k)) & 15;
	}

	static String title(int i) {
		StringBuilder sb = new StringBuilder();
		for (int k = 0; k < 3; k++) {
			String w = WORDS[word(i, k)];
			sb.append(k > 0 ? " " : "").append(Character.toUpperCase(w.charAt(0))).append(w.substring(1));
		}
		return sb.toString();
	}

	static int[] colours(int i) {
		int h = hash(i + COUNT);
		int n = 2 + (i % 2);
		int[] ret = new int[n];
		for (int k = 0; k < n; k++) {
			ret[k] = PALETTE[((h >>> (8 * k)) & 0xFF) % PALETTE.length];
		}
		return ret;
	}

	/** A pattern matches when its title holds every keyword, or one of its colours is hex. */
	static boolean matches(int i, int[] keywords, int hex) {
		if (hex >= 0) {
			for (int c : colours(i)) {
				if (c == hex) return true;
			}
			return false;
		}
		for (int w : keywords) {
			if (w != word(i, 0) && w != word(i, 1) && w != word(i, 2)) return false;
		}
		return true;
	}

	private static Map<String, String> query(HttpExchange ex) {
		Map<String, String> ret = new HashMap<>();
		String q = ex.getRequestURI().getRawQuery();
		if (q != null) {
			for (String pair : q.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					ret.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return ret;
	}

	private void patterns(HttpExchange ex) throws IOException {
		Map<String, String> q = query(ex);
		// numResults is used as sent, with no upper bound, where the ColourLovers API caps it at
		// 100.
		int num = Integer.parseInt(q.getOrDefault("numResults", "20"));
		int offset = Integer.parseInt(q.getOrDefault("resultOffset", "0"));
		int hex = q.containsKey("hex") ? Integer.parseInt(q.get("hex"), 16) : -1;
		String[] words = q.getOrDefault("keywords", "").trim().toLowerCase(Locale.ROOT).split("\\s+");
		int[] keywords = new int[words[0].isEmpty() ? 0 : words.length];
		for (int k = 0; k < keywords.length; k++) {
			keywords[k] = Arrays.asList(WORDS).indexOf(words[k]);
		}

		StringBuilder page = new StringBuilder();
		int total = 0;
		for (int i = 0; i < COUNT; i++) {
			if (matches(i, keywords, hex)) {
				if (total >= offset && total < offset + num) {
					page.append(element(i));
				}
				total++;
			}
		}
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n<patterns numResults=\""
				+ num + "\" totalResults=\"" + total + "\">\n" + page + "</patterns>\n";
		send(ex, 200, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Each pattern carries only id, title, userName, numHearts and imageUrl; ColourLovers' own
	 * pattern elements also include fields such as dateCreated, colors and url.
	 */
	private String element(int i) {
		int id = i + 1;
		return "<pattern><id>" + id + "</id><title><![CDATA[" + title(i) + "]]></title><userName>"
				+ USERS[i % USERS.length] + (i % 100) + "</userName><numHearts>" + ((hash(i) >>> 12) % 500)
				+ "</numHearts><imageUrl>" + url() + "/images/" + id + ".png</imageUrl></pattern>\n";
	}

	/** A 20x20 tile: one band for each of the pattern's colours. */
	private void image(HttpExchange ex) throws IOException {
		String name = ex.getRequestURI().getPath().substring("/images/".length());
		int id;
		try {
			id = Integer.parseInt(name.replaceFirst("\\.png$", ""));
		} catch (NumberFormatException e) {
			id = 0;
		}
		if (id < 1 || id > COUNT) {
			send(ex, 404, "text/plain", "no such pattern".getBytes(StandardCharsets.UTF_8));
			return;
		}
		int[] colours = colours(id - 1);
		BufferedImage tile = new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 20; y++) {
			for (int x = 0; x < 20; x++) {
				tile.setRGB(x, y, colours[((x + y) / 7) % colours.length]);
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(tile, "png", png);
		send(ex, 200, "image/png", png.toByteArray());
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	public static void main(String[] args) throws IOException {
		ColourLoversServer s = new ColourLoversServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("ColourLovers replacement at " + s.url() + "/api/patterns");
	}
}
