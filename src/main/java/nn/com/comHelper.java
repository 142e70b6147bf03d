/*
 * Classifies a VAN name string. Each test first trims the input through norm, so null or blank
 * input counts as no VAN. It then compares case-insensitively against one fixed name or a list,
 * using isOneOf. The tests are independent, so one name may pass several: "KICC" passes isVanPay,
 * isKicc and isIcVan.
 */
package nn.com;

/**
 * Tests on the VAN info of an order or receipt (Ord.mVanInfo, receipt.mVanInfo): the name of the
 * VAN that takes the store's card payments, as the card-store replies name it ("JTNET", "KICC",
 * "KICCBF", "Smartro", "BIZPAY", "UDID", ...). Names compare without regard to case; null or
 * empty VAN info is no VAN.
 */
public class comHelper {
	private static final String UDID = "UDID";
	private static final String BIZPAY = "BIZPAY";
	private static final String[] KICC = { "KICC", "KICCBF" };
	// VANs paid through an IC (chip) reader app, which take installment months
	private static final String[] IC_VANS = { "JTNET", "KICC", "KICCBF", "Smartro", "BIZPAY", "KSNET" };

	/** True when the payment goes through a VAN other than the UDID seller account. */
	public static boolean isVanPay(String vanInfo) {
		String v = norm(vanInfo);
		// Any non-blank name other than UDID counts, including unknown names; "udid" in any case
		// gives false.
		return v != null && !UDID.equalsIgnoreCase(v);
	}

	/** True when the payment goes through the UDID seller account. */
	public static boolean isUdPay(String vanInfo) {
		// norm gives null for blank input, and equalsIgnoreCase with null is false, so no VAN is
		// never UDID.
		return UDID.equalsIgnoreCase(norm(vanInfo));
	}

	/** True for the Bizpay VAN. */
	public static boolean isBizpay(String vanInfo) {
		return BIZPAY.equalsIgnoreCase(norm(vanInfo));
	}

	/** True for the KICC VANs (KICC, KICCBF). */
	public static boolean isKicc(String vanInfo) {
		return isOneOf(norm(vanInfo), KICC);
	}

	/** True for a VAN paid through an IC reader app. */
	public static boolean isIcVan(String vanInfo) {
		return isOneOf(norm(vanInfo), IC_VANS);
	}

	// Trimmed VAN name, or null when there is none.
	private static String norm(String vanInfo) {
		if (vanInfo == null)
			return null;
		// Trimming lets " JTNET " match, but inner spaces are kept, so "KICC BF" matches nothing.
		String v = vanInfo.trim();
		return v.length() > 0 ? v : null;
	}

	private static boolean isOneOf(String v, String[] names) {
		if (v == null)
			return false;
		for (String n : names) {
			if (n.equalsIgnoreCase(v))
				return true;
		}
		return false;
	}
}
