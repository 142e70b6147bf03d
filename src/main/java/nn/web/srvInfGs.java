/*
 * Maps the server-info XML onto objects with the Simple XML library. The roots are non-strict so
 * unknown elements pass, and every element is optional, so a missing one keeps its Java default of
 * false, null or 0. from() is the entry point, and any page it returns has a non-null mSrvInf.
 */
package nn.web;

import android.util.Log;

import java.io.StringReader;

import nn.util.logUtil;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/**
 * The server-info page for riders: whether the rider may connect (suc, with msg when not) and
 * the dispatch server to connect to (srv). Example:
 * {@code <srvinf><suc>true</suc><msg/><srv><addr>127.0.0.1</addr><port>9000</port><ver>1.0</ver>
 * <vercode>1</vercode><newpkg/><market/><listen>1</listen></srv></srvinf>}
 */
@Root(name = "srvinf", strict = false)
public class srvInfGs {
	@Element(name = "suc", required = false)
	public boolean mSuc = false;
	@Element(name = "msg", required = false)
	public String mMsg;
	/**
	 * Kept non-null when the page has no srv element (a refusal may carry only suc and msg).
	 */
	@Element(name = "srv", required = false)
	public srvInf mSrvInf = new srvInf();

	@Root(name = "srv", strict = false)
	public static class srvInf {
		@Element(name = "addr", required = false)
		public String mAddr;
		@Element(name = "port", required = false)
		public int mPort;
		@Element(name = "ver", required = false)
		public String mVer;
		@Element(name = "vercode", required = false)
		public int mVerCode;
		@Element(name = "newpkg", required = false)
		public String mNewPkg;		// download address of the new package
		@Element(name = "market", required = false)
		public String mMarket;		// market package id (or address) of the app
		@Element(name = "listen", required = false)
		public int mListenCount;	// ports the server listens on, from port on
	}

	/**
	 * Parses the page text. Returns null when it is not a server-info page; the error is logged.
	 */
	public static srvInfGs from(String xml) {
		srvInfGs inf = null;
		try {
			Serializer sz = new Persister();
			// Passing false turns off strict mode for this read, so unknown elements and
			// attributes are skipped instead of failing the parse.
			inf = sz.read(srvInfGs.class, new StringReader(xml), false);
			// Puts an empty srvInf back if the read left the field null, so callers can read its
			// fields without a null check.
			if (inf != null && inf.mSrvInf == null)
				inf.mSrvInf = new srvInf();
		} catch (Exception e) {
			Log.e("srvInfGs.from", "", e);
			logUtil.w(e);
		}
		return inf;
	}
}
