/*
 * Thin static access to the default preferences file. A read returns the given default and logs
 * when the stored value has another type or the read fails. A write commits synchronously, so the
 * value is on disk when save returns, and the success flag of commit is ignored.
 */
package nn.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Reads and writes single values of the app's default SharedPreferences.
 */
public class prefUtil {

	private static SharedPreferences pref(Context ctx) {
		return PreferenceManager.getDefaultSharedPreferences(ctx);
	}

	public static boolean getBoolean(Context ctx, String key, boolean def) {
		try {
			return pref(ctx).getBoolean(key, def);
		} catch (Exception e) {
			logUtil.w("prefUtil.getBoolean " + key, e);
			return def;
		}
	}

	public static long getLong(Context ctx, String key, long def) {
		try {
			return pref(ctx).getLong(key, def);
		} catch (Exception e) {
			logUtil.w("prefUtil.getLong " + key, e);
			return def;
		}
	}

	public static void save(Context ctx, String key, boolean value) {
		SharedPreferences.Editor ed = pref(ctx).edit();
		ed.putBoolean(key, value);
		ed.commit();
	}

	public static void save(Context ctx, String key, long value) {
		SharedPreferences.Editor ed = pref(ctx).edit();
		ed.putLong(key, value);
		ed.commit();
	}
}
