/*
 * fromStr walks vanType.values() in order and returns the first name equal to the trimmed text,
 * ignoring case. The DB pair delegates to the text pair, so both kinds of storage share one
 * spelling.
 */
package ttt.pay.van;

/**
 * Text forms of vanType for intents, server messages and the local DB: the constant's name. Reading
 * ignores case and surrounding blanks; null or unknown text gives vanType.none.
 */
public class vanTypeHelper {
	public static String toStr(vanType t) {
		return (t != null ? t : vanType.none).name();
	}

	public static vanType fromStr(String s) {
		if (s != null) {
			s = s.trim();
			for (vanType t : vanType.values())
				if (t.name().equalsIgnoreCase(s))
					return t;
		}
		return vanType.none;
	}

	public static String toDb(vanType t) {
		return toStr(t);
	}

	public static vanType fromDb(String s) {
		return fromStr(s);
	}
}
