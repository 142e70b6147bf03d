/*
 * Wraps Html.fromHtml so callers get the same legacy parsing on every API level; a null string is
 * parsed as empty text.
 */
package nn.util;

import android.os.Build;
import android.text.Html;
import android.text.Spanned;

/**
 * Calls whose form depends on the Android version.
 */
public class osUtil {

	/** Html.fromHtml, with the legacy mode flag on API 24 and above. */
	@SuppressWarnings("deprecation")
	public static Spanned fromHtml(String html) {
		String src = html != null ? html : "";
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			return Html.fromHtml(src, Html.FROM_HTML_MODE_LEGACY);
		}
		return Html.fromHtml(src);
	}
}
