/*
 * Parses and formats the text that payment screens handle. Hand-typed amounts become ints, card,
 * phone and business numbers are cut down to digits and masked for receipts, and VAN dates move
 * between compact and display forms. onlyCardNo is the shared first step for cardDisplayNo,
 * getVanAuthDate and v2NmDate, so separators in their input never matter.
 */
package ttt.pay.util;

import java.text.DecimalFormat;

/**
 * Small helpers of the payment screens: amounts typed by hand, card and cash receipt numbers,
 * VAN dates.
 */
public class cmUtil {
	/**
	 * Whole number in text such as "15,000" or "-5000" (blanks and separators ignored); 0 when
	 * there is no number or it does not fit in an int.
	 */
	public static int toInt(String s) {
		if (s == null)
			return 0;
		StringBuilder sb = new StringBuilder();
		// One pass over the trimmed text keeps digits, and keeps a minus only before any digit.
		// The first '.' ends the number, so "1.9" gives 1. Commas and inner blanks are skipped,
		// and anything else, such as "12a" or "1-2", gives 0.
		for (char ch : s.trim().toCharArray()) {
			if (ch >= '0' && ch <= '9')
				sb.append(ch);
			else if (ch == '-' && sb.length() == 0)
				sb.append(ch);
			else if (ch == '.')
				break;
			else if (ch != ',' && ch != ' ')
				return 0;
		}
		// An empty builder (from "", "-" or ",") or a value past the int range, such as
		// "3,000,000,000", makes parseInt throw, and that becomes 0.
		try {
			return Integer.parseInt(sb.toString());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** toInt without the sign: "-5000" gives 5000. */
	public static int toAbsInt(String s) {
		return Math.abs(toInt(s));
	}

	/** Digits of a card, phone or business number; null when there are none. */
	public static String onlyCardNo(String s) {
		if (s == null)
			return null;
		StringBuilder sb = new StringBuilder();
		for (char ch : s.toCharArray())
			if (ch >= '0' && ch <= '9')
				sb.append(ch);
		return sb.length() > 0 ? sb.toString() : null;
	}

	/**
	 * Number as a receipt shows it. A card number (13 digits or more) keeps its first 6 and last 4
	 * digits, in groups of 4: "1234-56**-****-3456". A shorter number (phone, business number)
	 * keeps its first 3 and last 4 digits: "010****5678". Text without digits comes back as it is.
	 */
	public static String cardDisplayNo(String s) {
		String d = onlyCardNo(s);
		if (d == null)
			return s;
		int n = d.length();
		StringBuilder sb = new StringBuilder();
		// Seven digits or fewer take the short branch and come back unmasked, because every index
		// is then below 3 or at least n-4.
		if (n >= 13) {
			for (int i = 0; i < n; i++) {
				if (i > 0 && i % 4 == 0)
					sb.append('-');
				sb.append(i < 6 || i >= n - 4 ? d.charAt(i) : '*');
			}
		} else {
			for (int i = 0; i < n; i++)
				sb.append(i < 3 || i >= n - 4 ? d.charAt(i) : '*');
		}
		return sb.toString();
	}

	/**
	 * Original approval date as a VAN cancel takes it, yyMMdd, from any of yyMMdd[HHmmss],
	 * yyyyMMdd[HHmmss] or "yyyy-MM-dd HH:mm:ss". Null stays null; other text comes back as it is.
	 */
	public static String getVanAuthDate(String date) {
		String d = onlyCardNo(date);
		if (d == null)
			return date;
		// Lengths 7, 9 to 11 and 13 match neither case and come back unchanged.
		if (d.length() == 8 || d.length() >= 14)
			return d.substring(2, 8);
		if (d.length() == 6 || d.length() == 12)
			return d.substring(0, 6);
		return date;
	}

	/**
	 * VAN date and time (yyMMddHHmmss or yyyyMMddHHmmss, separators allowed) as
	 * "yyyy-MM-dd HH:mm:ss". Text of any other length comes back as it is, null as "".
	 */
	public static String v2NmDate(String date) {
		if (date == null)
			return "";
		String d = onlyCardNo(date);
		// Twelve digits are taken as a year in the 2000s.
		if (d != null && d.length() == 12)
			d = "20" + d;
		if (d == null || d.length() != 14)
			return date;
		return d.substring(0, 4) + "-" + d.substring(4, 6) + "-" + d.substring(6, 8) + " "
				+ d.substring(8, 10) + ":" + d.substring(10, 12) + ":" + d.substring(12, 14);
	}

	/** A VAT amount as printed: "1,000". */
	public static String vat(int vat) {
		return new DecimalFormat("#,##0").format(vat);
	}
}
