/*
 * Converts an order to its XML text and back with Simple XML, so that it can travel as a string.
 * Both directions log the error and return null instead of throwing, so callers must handle null.
 * Reading is non-strict, so elements the class does not declare are skipped.
 */
package ttt.htong.gs;

import java.io.StringReader;
import java.io.StringWriter;

import nn.srv.Ord;
import nn.util.logUtil;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/**
 * An order to and from text (its XML form), to pass it in an intent extra.
 */
public class OrdHelper {

	/** The order's XML, or null for no order or when it can't be written. */
	public static String toString(Ord o) {
		if (o == null) return null;
		try {
			StringWriter sw = new StringWriter();
			Serializer s = new Persister();
			s.write(o, sw);
			return sw.toString();
		} catch (Exception e) {
			logUtil.w("OrdHelper.toString", e);
			return null;
		}
	}

	/** The order read from XML made by toString; null for no text or text that can't be read. */
	public static Ord fromString(String xml) {
		if (xml == null || xml.length() == 0) return null;
		try {
			Serializer s = new Persister();
			return s.read(Ord.class, new StringReader(xml), false);
		} catch (Exception e) {
			logUtil.w("OrdHelper.fromString", e);
			return null;
		}
	}
}
