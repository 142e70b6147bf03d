/*
 * Builds the PPAYREQ message asking for a prepaid payment of mPrice on order mOrdSeq. mHp may be
 * null, and is then left out of the XML.
 */
package nn.srv;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

// 모바일결재 요청: asks the customer for a prepaid (mobile) payment
@Root
public class nnPpayReq extends nnData {
	@Element(required = false)
	public int mOrdSeq;	// order sequence
	@Element(required = false)
	public String mHp;	// phone the request goes to; null for the order's own
	@Element(required = false)
	public int mPrice;

	/**
	 * The serializer needs the no-argument form; every form fixes dataType to PPAYREQ.
	 */
	public nnPpayReq() {
		dataType = nnType.PPAYREQ;
	}

	public nnPpayReq(int ordSeq, String hp, int price) {
		dataType = nnType.PPAYREQ;

		mOrdSeq = ordSeq;
		mHp = hp;
		mPrice = price;
	}
}
