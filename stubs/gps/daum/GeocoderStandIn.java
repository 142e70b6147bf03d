// Stand-in for the geocoder web host that gps.daum.daumService asks (address search over HTTP):
// a small HTTP server on 127.0.0.1 answering GET ...?q=ADDRESS from its own small table of
// addresses, in the XML that daumGeoResult reads. A place matches when its address holds every
// word of the query; no match gives an empty <channel/>.
package gps.daum;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class GeocoderStandIn {
	/** Path the server answers on; daumService.GeoUrl points at it by default. */
	public static final String PATH = "/local/geo/addr2coord";
	/** Port of daumService's default GeoUrl. */
	public static final int DEFAULT_PORT = 18595;

	/** The table: address, latitude, longitude. */
	private static final Object[][] PLACES = {
		{ "서울특별시 강남구 역삼동 823", 37.5000, 127.0364 },
		{ "서울특별시 강남구 역삼동 736", 37.4989, 127.0330 },
		{ "서울특별시 중구 태평로1가 31", 37.5663, 126.9779 },
		{ "부산광역시 해운대구 우동 1411", 35.1631, 129.1636 },
		{ "대구광역시 중구 동인동1가 2-1", 35.8714, 128.6014 },
	};

	private final int mWantPort;
	private HttpServer mServer = null;

	/** On the port of daumService's default GeoUrl. */
	public GeocoderStandIn() {
		this(DEFAULT_PORT);
	}

	/** port 0 takes any free port (see getPort). */
	public GeocoderStandIn(int port) {
		mWantPort = port;
	}

	public synchronized void start() throws IOException {
		if (mServer != null) return;
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", mWantPort), 10);
		mServer.createContext(PATH, new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				answer(ex);
			}
		});
		mServer.start();
	}

	public synchronized void stop() {
		if (mServer != null) {
			mServer.stop(0);
			mServer = null;
		}
	}

	/** The port it listens on; -1 when not started. */
	public synchronized int getPort() {
		return mServer != null ? mServer.getAddress().getPort() : -1;
	}

	/** The search URL to give daumService.GeoUrl. */
	public String getUrl() {
		return "http://127.0.0.1:" + getPort() + PATH;
	}

	private void answer(HttpExchange ex) throws IOException {
		try {
			if (!"GET".equalsIgnoreCase(ex.getRequestMethod())) {
				ex.sendResponseHeaders(405, -1);
				return;
			}
			String q = param(ex.getRequestURI(), "q");
			if (q == null) {
				ex.sendResponseHeaders(400, -1);
				return;
			}
			StringBuilder sb = new StringBuilder();
			sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<channel>\n");
			List<Object[]> found = search(q);
			sb.append("<totalCount>").append(found.size()).append("</totalCount>\n");
			for (Object[] p : found) {
				sb.append("<item><title>").append(esc((String) p[0])).append("</title>")
					.append("<lat>").append(p[1]).append("</lat>")
					.append("<lng>").append(p[2]).append("</lng></item>\n");
			}
			sb.append("</channel>\n");
			byte[] body = sb.toString().getBytes("UTF-8");
			ex.getResponseHeaders().set("Content-Type", "application/xml; charset=utf-8");
			ex.sendResponseHeaders(200, body.length);
			OutputStream os = ex.getResponseBody();
			os.write(body);
			os.close();
		} finally {
			ex.close();
		}
	}

	/** Places whose address holds every word of q, in table order. */
	static List<Object[]> search(String q) {
		List<Object[]> out = new ArrayList<Object[]>();
		String[] words = q.trim().split("\\s+");
		if (q.trim().length() == 0) return out;
		for (Object[] p : PLACES) {
			String addr = (String) p[0];
			boolean all = true;
			for (String w : words) {
				if (!addr.contains(w)) {
					all = false;
					break;
				}
			}
			if (all) out.add(p);
		}
		return out;
	}

	private static String param(URI uri, String name) throws IOException {
		String raw = uri.getRawQuery();
		if (raw == null) return null;
		for (String kv : raw.split("&")) {
			int eq = kv.indexOf('=');
			String k = eq < 0 ? kv : kv.substring(0, eq);
			if (name.equals(URLDecoder.decode(k, "UTF-8"))) {
				return eq < 0 ? "" : URLDecoder.decode(kv.substring(eq + 1), "UTF-8");
			}
		}
		return null;
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** Runs the stand-in on the given port (default 18595) until the process is stopped. */
	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		GeocoderStandIn g = new GeocoderStandIn(port);
		g.start();
		System.out.println("geocoder stand-in on " + g.getUrl());
		Thread.currentThread().join();
	}
}
