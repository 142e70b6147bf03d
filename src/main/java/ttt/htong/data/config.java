/*
 * Loads the app's build-time settings with the Simple XML library, reading the asset fully into a
 * string before deserializing it. The field initializers also serve as the fallback: a missing
 * element keeps its initializer, and a failed read returns a fresh config built from the same
 * initializers.
 */
package ttt.htong.data;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.StringReader;

import nn.util.logUtil;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/**
 * The app's build settings from an asset (config.xml): the login screen's header and where the
 * server-info page is. Every element is optional; a missing one keeps the default below.
 */
@Root(name = "config", strict = false)
public class config {
	/**
	 * The office brand whose logo the login screen shows.
	 */
	public enum headerType {
		bedalo,
		wncall,
		rcab,
		bab114,
		bestcall,
		baedalmon,
		dalse,
		lemon,
		bsvc
	}

	@Element(required = false)
	public String HeaderName = null;		// login screen title
	/**
	 * The element text must match an enum name exactly; any other text fails the whole read, so
	 * every field falls back to its default.
	 */
	@Element(required = false)
	public headerType HeaderType = headerType.bestcall;
	@Element(required = false)
	public String SrvInfoUrl = null;		// server-info page (srvInfGs) asked before connecting
	@Element(required = false)
	public int SrvPort = 0;				// dispatch port that the server-info page names

	/**
	 * Reads the named asset. When it is missing or unparsable the error is logged and the
	 * defaults are returned, so callers always get a config.
	 */
	public static config fromAsset(Context ctx, String name) {
		config cf = null;
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(ctx.getAssets().open(name), "UTF-8"));
			StringBuilder sb = new StringBuilder();
			try {
				String line;
				// Each line is joined back with a newline, so CRLF line endings become plain
				// newlines.
				while ((line = br.readLine()) != null)
					sb.append(line).append('\n');
			} finally {
				br.close();
			}
			Serializer sz = new Persister();
			cf = sz.read(config.class, new StringReader(sb.toString()), false);
		} catch (Exception e) {
			Log.e("config.fromAsset", name, e);
			logUtil.w(e);
		}
		return cf != null ? cf : new config();
	}
}
