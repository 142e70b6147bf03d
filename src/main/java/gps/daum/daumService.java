/*
 * Geocodes addresses over HTTP. getAddrLonLat starts a daemon thread per call, which either builds
 * an empty result for a blank address or calls search, then passes the result to the daumRun.
 * search adds the encoded address as parameter q, requires HTTP 200, reads the whole body and
 * parses it with Simple XML. GeoUrl and TimeoutMs are static and read at each search, so a change
 * applies to later searches.
 */
package gps.daum;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import nn.util.logUtil;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/**
 * Asks the geocoder web host where an address is: an HTTP GET of GeoUrl with the address in the
 * query (q=...), answered by XML that daumGeoResult reads. Each search runs on its own thread and
 * hands its result to a daumRun.
 */
public class daumService {
	private static final String TAG = "daumService";

	/**
	 * Address search URL of the geocoder: system property gps.daum.url, the stand-in on this
	 * machine (stubs/gps/daum/GeocoderStandIn) by default. Tests may set it directly.
	 */
	public static String GeoUrl = System.getProperty("gps.daum.url",
			"http://127.0.0.1:18595/local/geo/addr2coord");

	/** Connect and read time limit of one search, in milliseconds. */
	public static int TimeoutMs = 5000;

	public daumService() {
	}

	/**
	 * Searches addr and calls cb.run with the places found (an empty list when none, null when
	 * the geocoder could not be asked or its answer could not be read). A blank address is not
	 * sent: it finds nothing.
	 */
	public void getAddrLonLat(final String addr, final daumRun cb) {
		// Each call gets its own thread, so searches may overlap and their callbacks may arrive in
		// any order.
		Thread t = new Thread(new Runnable() {
			public void run() {
				daumGeoResult r;
				if (addr == null || addr.trim().length() == 0) {
					// A blank address yields an empty list, not null, without any network access.
					r = new daumGeoResult();
				} else {
					r = search(addr.trim());
				}
				// With a null callback, the search still runs but its result is dropped.
				if (cb != null) {
					cb.run(r);
				}
			}
		}, "daum-geo");
		t.setDaemon(true);
		t.start();
	}

	private daumGeoResult search(String addr) {
		HttpURLConnection con = null;
		try {
			// The separator keeps any query already in GeoUrl: a URL containing '?' gets "&q=",
			// one without gets "?q=". UTF-8 encoding turns spaces into '+'.
			String url = GeoUrl + (GeoUrl.indexOf('?') < 0 ? "?" : "&")
					+ "q=" + URLEncoder.encode(addr, "UTF-8");
			con = (HttpURLConnection) new URL(url).openConnection();
			con.setConnectTimeout(TimeoutMs);
			con.setReadTimeout(TimeoutMs);
			con.setRequestMethod("GET");
			// Any status other than 200 is logged and gives null, the same result as a network
			// failure.
			int code = con.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				Log.w(TAG, "geocoder answered " + code + " for " + addr);
				return null;
			}
			InputStream is = con.getInputStream();
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			try {
				byte[] buf = new byte[4096];
				int n;
				while ((n = is.read(buf)) > 0) bo.write(buf, 0, n);
			} finally {
				is.close();
			}
			Serializer sz = new Persister();
			// Passing false makes the read non-strict, so unknown elements in the reply do not
			// fail it.
			daumGeoResult r = sz.read(daumGeoResult.class, new String(bo.toByteArray(), "UTF-8"), false);
			if (r.item == null) {
				r.item = new ArrayList<daumGeoItem>();
			}
			return r;
		} catch (Exception e) {
			// Any exception, including a timeout after TimeoutMs or a parse error, is logged and
			// becomes null.
			Log.e(TAG, "search " + addr, e);
			logUtil.w(e);
			return null;
		} finally {
			// Runs on every path, including the early return for a bad status.
			if (con != null) con.disconnect();
		}
	}
}
