/*
 * Loads the pay settings from an XML asset with Simple XML. When the asset cannot be read or
 * parsed, it falls back to a default-built object, so callers never get null.
 */
package ttt.pay.isp1;

import android.content.Context;
import android.util.Log;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

import nn.util.logUtil;

import org.simpleframework.xml.Root;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/**
 * The pay settings read from an asset (tpay.xml) when the main screen starts; kept in
 * GlobalPay.TpayCfg. Unknown elements are skipped.
 */
@Root(name = "tpay", strict = false)
public class wTpayConfig {

	/**
	 * Reads the named asset. When it is missing or unparsable the error is logged and the
	 * defaults are returned, so callers always get a config.
	 */
	public static wTpayConfig fromAsset(Context ctx, String name) {
		wTpayConfig cf = null;
		Reader rd = null;
		try {
			InputStream is = ctx.getAssets().open(name);
			rd = new InputStreamReader(is, "UTF-8");
			Serializer sz = new Persister();
			// The false argument reads non-strictly, as the Root annotation does, so extra
			// elements or attributes do not fail the parse.
			cf = sz.read(wTpayConfig.class, rd, false);
		} catch (Exception e) {
			Log.e("wTpayConfig.fromAsset", name, e);
			logUtil.w(e);
		} finally {
			// Closing the reader also closes the asset stream under it. A failure to close is
			// ignored because the config has already been read.
			if (rd != null) try { rd.close(); } catch (Exception e) { }
		}
		// When parsing threw, cf is still null here, so a failed read and a missing asset both
		// give the defaults.
		return cf != null ? cf : new wTpayConfig();
	}
}
