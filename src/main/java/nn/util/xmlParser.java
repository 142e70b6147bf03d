/*
 * Parses the whole text into a DOM once in the constructor, then answers repeated lookups by
 * element name anywhere in the tree.
 */
package nn.util;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Reads values out of a small XML document (the server-info page), by element name.
 */
public class xmlParser {
	private final Document mDoc;

	/** Parses the text; throws when it is not well-formed XML. */
	public xmlParser(String xml) throws Exception {
		if (xml == null) throw new IllegalArgumentException("xml is null");
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(false);
		// Entity expansion is off, and a DOCTYPE is refused where the parser supports the feature,
		// so the document cannot bring in external or expanding entities.
		f.setExpandEntityReferences(false);
		try {
			f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (Exception e) {
			// the platform's parser may not know this feature
		}
		DocumentBuilder b = f.newDocumentBuilder();
		// Trimming drops leading whitespace, which a parser rejects when it comes before an XML
		// declaration.
		mDoc = b.parse(new InputSource(new StringReader(xml.trim())));
	}

	/** Trimmed text of the first element with that name, or null when there is none. */
	public String getText(String tag) {
		NodeList nl = mDoc.getElementsByTagName(tag);
		if (nl == null || nl.getLength() == 0) return null;
		String s = nl.item(0).getTextContent();
		return s != null ? s.trim() : null;
	}

	/** The element's text as an int; 0 when the element is missing or not a number. */
	public int getInt(String tag) {
		String s = getText(tag);
		if (s == null || s.length() == 0) return 0;
		try {
			// E.g. " 12 " gives 12 because getText trims, and "1.5" gives 0.
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
