/*
 * Holds one card slip's store, VAN and approval fields as optional Simple XML elements. A reply
 * missing any element still reads, leaving strings null and mTotal 0. toString writes the whole
 * object with a new Persister on each call.
 */
package nn.com;

import java.io.StringWriter;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/**
 * A card sales slip kept by the server (nrReceipt.mItems). toString gives its XML, which the
 * receipt screen reads back from the RCPTDATA extra.
 */
@Root
public class receipt {
	// store
	@Element(required = false)
	public String mStName;		// store name
	@Element(required = false)
	public String mStBizId;		// business number
	@Element(required = false)
	public String mStCeo;		// owner
	@Element(required = false)
	public String mStTel;		// phone
	@Element(required = false)
	public String mStAddr;		// address
	@Element(required = false)
	public String mMmNo;		// member (franchise) number at the VAN
	@Element(required = false)
	public String mMmCat;		// terminal (CAT) id
	@Element(required = false)
	public String mUdId;		// seller id
	@Element(required = false)
	public String mVanInfo;		// VAN that took the payment

	// approval
	@Element(required = false)
	public String mPayment;		// "1" approval, "2" approval cancel
	@Element(required = false)
	public String mAuthNo;		// approval number
	@Element(required = false)
	public String mAuthTime;	// approval time
	@Element(required = false)
	public String mCardNo;		// card number (masked)
	@Element(required = false)
	public String mIsName;		// card issuer
	@Element(required = false)
	public String mAcName;		// acquirer
	@Element(required = false)
	public String mHal;			// installment months, "0" or "00" for none
	/**
	 * An int is always written, so a missing amount reads back and writes out as 0.
	 */
	@Element(required = false)
	public int mTotal;			// amount

	public receipt() {}

	/** The slip as XML; null if it cannot be written. */
	@Override
	public String toString() {
		// Writes into a StringWriter, so the result is the whole XML text held in memory.
		StringWriter sw = new StringWriter();
		try {
			Serializer sz = new Persister();
			sz.write(this, sw);
			return sw.toString();
		} catch (Exception e) {
			// Any write failure yields null rather than an exception, so callers of toString must
			// check for null.
			return null;
		}
	}
}
