/*
 * Reads one attribute value straight from raw XML text, so a message's dataType can be known
 * before the full text is deserialized. findAttrInt calls findAttr and converts what it finds.
 * findAttr walks the text from left to right, using skipPast to jump over non-tag markup and
 * skipSpace with isSpace to step through names and pairs. No state is kept between calls.
 */
package nn.com;

/**
 * Reads values straight from raw XML text, without parsing the whole document. Messages use it
 * to learn their dataType before picking the class to parse into.
 */
public class xmlProto {

	/**
	 * Int value of attribute attr on the first start tag named element that carries it, or on
	 * the first start tag of any name when element is null. Comments, CDATA, processing
	 * instructions, declarations and end tags are skipped. Gives def when xml or attr is null,
	 * the attribute is not found, or its value is not a decimal int.
	 * e.g. findAttrInt("<nrLogin dataType=\"1\">...", null, "dataType", 0) gives 1.
	 */
	public static int findAttrInt(String xml, String element, String attr, int def) {
		String v = findAttr(xml, element, attr);
		if (v == null)
			return def;
		try {
			// trim lets " 7 " parse as 7, while "1.5" or a value past int range falls back to def.
			return Integer.parseInt(v.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	// Raw value of the attribute as findAttrInt finds it, or null.
	private static String findAttr(String xml, String element, String attr) {
		if (xml == null || attr == null)
			return null;
		int n = xml.length();
		int i = 0;
		while (i < n) {
			int lt = xml.indexOf('<', i);
			if (lt < 0)
				break;
			// These prefixes must be tested before the general "<!" branch, or a comment or CDATA
			// body holding '>' would be cut short at that '>'.
			if (xml.startsWith("<!--", lt)) {
				i = skipPast(xml, lt + 4, "-->");
			} else if (xml.startsWith("<![CDATA[", lt)) {
				i = skipPast(xml, lt + 9, "]]>");
			} else if (xml.startsWith("<?", lt)) {
				i = skipPast(xml, lt + 2, "?>");
			} else if (xml.startsWith("<!", lt) || xml.startsWith("</", lt)) {
				i = skipPast(xml, lt + 2, ">");
			} else {
				// start tag: name, then name="value" pairs up to '>' or '/>'
				int p = lt + 1;
				int ns = p;
				while (p < n && !isSpace(xml.charAt(p)) && xml.charAt(p) != '>' && xml.charAt(p) != '/')
					p++;
				String name = xml.substring(ns, p);
				// A tag that does not match is still parsed pair by pair, so p ends past it; only
				// a match may return.
				boolean match = element == null || element.equals(name);
				while (true) {
					p = skipSpace(xml, p);
					if (p >= n)
						return null;
					char c = xml.charAt(p);
					if (c == '>' || c == '/')
						break;
					int as = p;
					while (p < n && !isSpace(xml.charAt(p)) && xml.charAt(p) != '='
							&& xml.charAt(p) != '>' && xml.charAt(p) != '/')
						p++;
					String an = xml.substring(as, p);
					p = skipSpace(xml, p);
					if (p >= n || xml.charAt(p) != '=') {
						if (p == as)
							p++;	// stray character: step over it
						// A bare name, as in <opt checked>, has no value, so the loop goes on to
						// the next pair or the tag's end.
						continue;	// attribute without a value
					}
					p = skipSpace(xml, p + 1);
					if (p >= n)
						return null;
					char q = xml.charAt(p);
					String val;
					// A quoted value runs to the next matching quote, so spaces and '>' inside it
					// are kept; an unclosed quote gives null.
					if (q == '"' || q == '\'') {
						int end = xml.indexOf(q, p + 1);
						if (end < 0)
							return null;
						val = xml.substring(p + 1, end);
						p = end + 1;
					} else {
						int vs = p;
						while (p < n && !isSpace(xml.charAt(p)) && xml.charAt(p) != '>')
							p++;
						val = xml.substring(vs, p);
					}
					if (match && attr.equals(an))
						return val;
				}
				// p sits on the closing '>' or '/', so scanning resumes just after it; for "/>"
				// the leftover '>' is passed over by the next indexOf.
				i = p + 1;
			}
		}
		return null;
	}

	// Index just after the next occurrence of end at or after from; the text length if none.
	private static int skipPast(String s, int from, String end) {
		int e = s.indexOf(end, from);
		return e < 0 ? s.length() : e + end.length();
	}

	private static int skipSpace(String s, int p) {
		while (p < s.length() && isSpace(s.charAt(p)))
			p++;
		return p;
	}

	private static boolean isSpace(char c) {
		return c == ' ' || c == '\t' || c == '\r' || c == '\n';
	}
}
