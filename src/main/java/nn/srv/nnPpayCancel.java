/*
 * Builds the PPAYCANCEL message that cancels one order's prepaid payment. The order sequence is
 * its only field.
 */
package nn.srv;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

// asks to cancel the prepaid (mobile) payment of an order
@Root
public class nnPpayCancel extends nnData {
	@Element(required = false)
	public int mOrdSeq;	// order sequence

	/**
	 * The serializer needs the no-argument form; every form fixes dataType to PPAYCANCEL.
	 */
	public nnPpayCancel() {
		dataType = nnType.PPAYCANCEL;
	}

	public nnPpayCancel(int ordSeq) {
		dataType = nnType.PPAYCANCEL;

		mOrdSeq = ordSeq;
	}
}
