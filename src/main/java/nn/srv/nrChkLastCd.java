/*
 * Result of checking the last card payment: whether the check succeeded, the order it matched,
 * that order's payment state afterwards and a message. With no match, mOrdSeq is 0 and mAuthType
 * may be null.
 */
package nn.srv;

import nn.com.payState;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

// result of the last-payment check (nnChkLastCd)
@Root
public class nrChkLastCd extends nrData {
	@Element(required = false)
	public boolean mSuc;
	@Element(required = false)
	public int mOrdSeq;	// order sequence, 0 when no order matched
	@Element(required = false)
	public payState mAuthType;	// payment state of the order after the check
	@Element(required = false)
	public String mMsg;

	public nrChkLastCd() {
		dataType = nnType.CHKLASTCD;
	}

	public nrChkLastCd(boolean suc, int ordSeq, payState authType, String msg) {
		dataType = nnType.CHKLASTCD;

		mSuc = suc;
		mOrdSeq = ordSeq;
		mAuthType = authType;
		mMsg = msg;
	}
}
