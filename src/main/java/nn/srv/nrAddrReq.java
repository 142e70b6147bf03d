/*
 * Server reply to an address correction: whether it succeeded, the order's address sequence and a
 * message. Both constructors fix dataType to ADDRREQ.
 */
package nn.srv;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

// result of an address correction (nnAddrReq)
@Root
public class nrAddrReq extends nrData {
	@Element(required = false)
	public boolean mSuc;
	@Element(required = false)
	public int mAddrSeq;	// address sequence of the order
	@Element(required = false)
	public String mMsg;

	public nrAddrReq() {
		dataType = nnType.ADDRREQ;
	}

	public nrAddrReq(boolean suc, int addrSeq, String msg) {
		dataType = nnType.ADDRREQ;

		mSuc = suc;
		mAddrSeq = addrSeq;
		mMsg = msg;
	}
}
