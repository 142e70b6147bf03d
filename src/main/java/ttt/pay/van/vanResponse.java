/*
 * A data carrier that udDbAuth maps column by column to AUTHINFO and that htIsp1.getReturn
 * rebuilds from a screen's result. Every field is an optional Simple XML element, so XML lacking
 * any of them still reads, and the field keeps its Java default or the enum's initial none. toXml
 * and fromXml report failure as null instead of throwing.
 */
package ttt.pay.van;

import java.io.StringReader;
import java.io.StringWriter;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.core.Persister;

/**
 * The VAN's answer to a request, with the request data it belongs to. It travels between screens
 * (and may come from the VAN) as the XML of toXml/fromXml.
 */
@Root(name = "vanResponse")
public class vanResponse {
	@Element(required = false)
	public boolean mSuc;			// approved
	/**
	 * Enum fields start at none, so a response built here or read without the element holds none,
	 * not null.
	 */
	@Element(required = false)
	public requestType mReqType = requestType.none;
	@Element(required = false)
	public cashType mCashType = cashType.none;
	@Element(required = false)
	public vanType mVan = vanType.none;
	@Element(required = false)
	public String mAuthNo;			// approval number
	@Element(required = false)
	public String mAuthDate;		// approval date and time
	@Element(required = false)
	public String mCardNo;			// card or cash receipt number as shown
	@Element(required = false)
	public String mIsName;			// issuer name
	@Element(required = false)
	public String mAcName;			// acquirer name
	@Element(required = false)
	public String mHal;				// installment months, "00" lump sum
	@Element(required = false)
	public int mTotal;
	@Element(required = false)
	public String mBizId;
	@Element(required = false)
	public String mCatId;
	@Element(required = false)
	public String mTrKey;			// transaction key
	@Element(required = false)
	public String mMsg1;			// VAN messages
	@Element(required = false)
	public String mMsg2;
	@Element(required = false)
	public String mCmt1;			// request comments: destination, order sequence
	@Element(required = false)
	public String mCmt2;
	@Element(required = false)
	public String mHpInfo;			// rider's phone
	@Element(required = false)
	public String mClerk;			// rider's user id

	/**
	 * Simple XML's Persister creates instances through this no-argument constructor when reading.
	 */
	public vanResponse() {
	}

	/**
	 * The VAN messages joined by a blank; "" when there are none.
	 */
	public String getMsg() {
		// Example: mMsg1 " OK " with mMsg2 "  " gives "OK"; two non-blank messages come out
		// trimmed with one blank between them.
		StringBuilder sb = new StringBuilder();
		for (String m : new String[] { mMsg1, mMsg2 }) {
			if (m != null && m.trim().length() > 0) {
				if (sb.length() > 0)
					sb.append(' ');
				sb.append(m.trim());
			}
		}
		return sb.toString();
	}

	/**
	 * XML form of this response; null if it cannot be written.
	 */
	public String toXml() {
		try {
			StringWriter w = new StringWriter();
			new Persister().write(this, w);
			return w.toString();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Reads toXml's form; null for null, empty or unreadable text.
	 */
	public static vanResponse fromXml(String xml) {
		if (xml == null || xml.trim().length() == 0)
			return null;
		try {
			// The false argument reads in non-strict mode, so elements this class does not declare
			// are skipped instead of failing the read.
			return new Persister().read(vanResponse.class, new StringReader(xml), false);
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public String toString() {
		// Leaves out mBizId, mCmt1, mHpInfo and mClerk, and shows the messages through getMsg.
		return "vanResponse[suc=" + mSuc + ", req=" + mReqType + ", cash=" + mCashType + ", van=" + mVan
				+ ", authNo=" + mAuthNo + ", authDate=" + mAuthDate + ", card=" + mCardNo + ", issuer=" + mIsName
				+ ", acquirer=" + mAcName + ", hal=" + mHal + ", total=" + mTotal + ", cat=" + mCatId
				+ ", trKey=" + mTrKey + ", msg=" + getMsg() + ", cmt2=" + mCmt2 + "]";
	}
}
