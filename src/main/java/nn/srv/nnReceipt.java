/*
 * Asks the server for the payment receipt of one order, named only by its order sequence, which is
 * 0 when never set.
 */
package nn.srv;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

// asks for the payment receipt of an order
@Root
public class nnReceipt extends nnData {
	@Element(required = false)
	public int mOrdSeq;	// order sequence

	/**
	 * The serializer needs the no-argument form; every form fixes dataType to RECEIPT.
	 */
	public nnReceipt() {
		dataType = nnType.RECEIPT;
	}

	public nnReceipt(int ordSeq) {
		dataType = nnType.RECEIPT;

		mOrdSeq = ordSeq;
	}
}
