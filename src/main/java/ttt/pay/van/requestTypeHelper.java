/*
 * Any constant written by toStr or toDb reads back as itself through fromStr or fromDb, because
 * both pairs run the same code. toStr never returns null.
 */
package ttt.pay.van;

/**
 * Text forms of requestType for intents, server messages and the local DB: the constant's name. Reading
 * ignores case and surrounding blanks; null or unknown text gives requestType.none.
 */
public class requestTypeHelper {
	public static String toStr(requestType t) {
		return (t != null ? t : requestType.none).name();
	}

	public static requestType fromStr(String s) {
		if (s != null) {
			s = s.trim();
			for (requestType t : requestType.values())
				if (t.name().equalsIgnoreCase(s))
					return t;
		}
		return requestType.none;
	}

	public static String toDb(requestType t) {
		return toStr(t);
	}

	public static requestType fromDb(String s) {
		return fromStr(s);
	}
}
