/*
 * Converts dlgType values to and from their enum names so they can travel as intent text, with
 * none standing in for null or unknown text.
 */
package nn.util.custom;

/**
 * dlgType to and from the text put in an intent extra.
 */
public class dlgTypeHelper {

	public static String toString(dlgType type) {
		return (type != null ? type : dlgType.none).name();
	}

	/** Unknown or missing text gives dlgType.none. */
	public static dlgType fromString(String s) {
		if (s != null) {
			for (dlgType t : dlgType.values()) {
				if (t.name().equals(s)) return t;
			}
		}
		return dlgType.none;
	}
}
