/*
 * Answers connectivity questions from ConnectivityManager's active network and turns every failure
 * or missing service into a "not connected" result instead of an exception.
 */
package nn.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * State of the device's data connection.
 */
public class netUtil {

	private static NetworkInfo activeInfo(Context ctx) {
		// A null context or a missing service yields null, which both callers treat as no network.
		if (ctx == null) return null;
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) return null;
		return cm.getActiveNetworkInfo();
	}

	/** True when an active network is connected. */
	public static boolean isDataConnected(Context ctx) {
		try {
			NetworkInfo ni = activeInfo(ctx);
			return ni != null && ni.isConnected();
		} catch (Exception e) {
			logUtil.w("netUtil.isDataConnected", e);
			return false;
		}
	}

	/** Name of the active network's type ("WIFI", "MOBILE", ...), or "none". */
	public static String networkType(Context ctx) {
		try {
			NetworkInfo ni = activeInfo(ctx);
			if (ni == null) return "none";
			String sub = ni.getSubtypeName();
			// E.g. a mobile network with the subtype LTE gives "MOBILE/LTE"; an empty subtype
			// gives only the type name.
			return ni.getTypeName() + (sub != null && sub.length() > 0 ? "/" + sub : "");
		} catch (Exception e) {
			logUtil.w("netUtil.networkType", e);
			return "none";
		}
	}
}
