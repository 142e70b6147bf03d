/*
 * toDb and fromDb only delegate to toStr and fromStr, so intent extras and DB columns hold
 * identical text. A null cashType is written as none's name.
 */
package ttt.pay.van;

/**
 * Text forms of cashType for intents, server messages and the local DB: the constant's name. Reading
 * ignores case and surrounding blanks; null or unknown text gives cashType.none.
 */
public class cashTypeHelper {
	public static String toStr(cashType t) {
		return (t != null ? t : cashType.none).name();
	}

	public static cashType fromStr(String s) {
		if (s != null) {
			s = s.trim();
			for (cashType t : cashType.values())
				if (t.name().equalsIgnoreCase(s))
					return t;
		}
		return cashType.none;
	}

	public static String toDb(cashType t) {
		return toStr(t);
	}

	public static cashType fromDb(String s) {
		return fromStr(s);
	}
}
