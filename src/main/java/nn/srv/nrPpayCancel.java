/*
 * Message body for a cancel result: both constructors set dataType to nnType.PPAYCANCEL, and every
 * field is optional, so a missing element leaves false, 0 or null.
 */
package nn.srv;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

// result of a prepaid/key-in approval cancel (nnPpayCancel)
@Root
public class nrPpayCancel extends nrData {
	@Element(required = false)
	public boolean mSuc;
	@Element(required = false)
	public int mOrdSeq;	// order sequence
	@Element(required = false)
	public String mMsg;	// text shown to the rider

	public nrPpayCancel() {
		dataType = nnType.PPAYCANCEL;
	}

	public nrPpayCancel(boolean suc, int ordSeq, String msg) {
		dataType = nnType.PPAYCANCEL;

		mSuc = suc;
		mOrdSeq = ordSeq;
		mMsg = msg;
	}
}
