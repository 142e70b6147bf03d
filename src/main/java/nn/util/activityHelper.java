/*
 * Formats intent extras for the log. A null intent or empty extras give a fixed marker; otherwise
 * each key gives one line, joined by newlines.
 */
package nn.util;

import android.content.Intent;
import android.os.Bundle;

/**
 * Helpers for activities started for a result (payment apps and the like).
 */
public class activityHelper {

	/**
	 * The extras of a result intent as text, one "key=value" a line, for the log.
	 */
	public static String getResultExtra(Intent intent) {
		if (intent == null) return "(no intent)";
		Bundle b = intent.getExtras();
		if (b == null || b.isEmpty()) return "(no extra)";

		StringBuilder sb = new StringBuilder();
		for (String key : b.keySet()) {
			Object v = b.get(key);
			if (sb.length() > 0) sb.append('\n');
			sb.append(key).append('=');
			// String, byte and int arrays are listed element by element. Any other value goes
			// through String.valueOf, so a null value prints as null and other array types print
			// only their type and hash.
			if (v instanceof String[]) {
				sb.append(java.util.Arrays.toString((String[]) v));
			} else if (v instanceof byte[]) {
				sb.append(java.util.Arrays.toString((byte[]) v));
			} else if (v instanceof int[]) {
				sb.append(java.util.Arrays.toString((int[]) v));
			} else {
				sb.append(String.valueOf(v));
			}
		}
		return sb.toString();
	}
}
