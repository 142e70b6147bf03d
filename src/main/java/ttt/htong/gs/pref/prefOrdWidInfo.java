/*
 * Holds the column weights and separator text of a new-call row, loaded as XML or from a
 * comma-separated width string that setWidth parses on top of Def's defaults.
 */
package ttt.htong.gs.pref;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Column widths (layout weights) of a new-call row and the separator text between columns.
 * The widths are kept in settings as one string "wait,from,to,cnt,sep" (prefWidth, OrdWidPref).
 */
@Root
public class prefOrdWidInfo {
	/** Widths used when the setting is missing or unreadable (not saved). */
	public String Def = "3,10,8,20,1";

	@Element(required = false) public int Wait = 3;	// elapsed time
	@Element(required = false) public int From = 10;	// store name
	@Element(required = false) public int To = 8;		// destination
	@Element(required = false) public int Cnt = 20;	// order content
	@Element(required = false) public int Sep = 1;		// separator
	/** Text between columns; null hides the separators. */
	@Element(required = false) public String SepTxt = "|";

	public prefOrdWidInfo() {
	}

	/** Sets the five widths from "wait,from,to,cnt,sep". */
	public void setWidth(String v) {
		int[] w = parseWidth(v);
		Wait = w[0];
		From = w[1];
		To = w[2];
		Cnt = w[3];
		Sep = w[4];
	}

	/**
	 * The five widths of "wait,from,to,cnt,sep". An entry that is missing, not a number or
	 * negative takes the value of Def.
	 */
	public int[] parseWidth(String v) {
		// Def is parsed over the built-in defaults first, then v over that result, so even an
		// unreadable Def still leaves 3,10,8,20,1 as the base.
		int[] res = split(Def, new int[] {3, 10, 8, 20, 1});
		return split(v, res);
	}

	private static int[] split(String v, int[] base) {
		int[] res = base.clone();
		if (v == null) return res;
		String[] parts = v.split(",");
		// Entries past the fifth are ignored. With v "5,x,,-2" the result is 5,10,8,20,1: x and
		// the empty entry do not parse, -2 is negative, and the fifth entry is missing.
		for (int i = 0; i < res.length && i < parts.length; i++) {
			try {
				int n = Integer.parseInt(parts[i].trim());
				if (n >= 0) res[i] = n;
			} catch (NumberFormatException e) {
				// keep the default of this column
			}
		}
		return res;
	}
}
