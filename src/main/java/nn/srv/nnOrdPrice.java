/*
 * Builds the ORDPRICE message that sets an order's amount. mPrice is a long here, while the other
 * messages carry amounts as int.
 */
package nn.srv;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

// sets the amount to pay for an order
@Root
public class nnOrdPrice extends nnData {
	@Element(required = false)
	public int mOrdSeq;	// order sequence
	@Element(required = false)
	public long mPrice;

	/**
	 * The serializer needs the no-argument form; every form fixes dataType to ORDPRICE.
	 */
	public nnOrdPrice() {
		dataType = nnType.ORDPRICE;
	}

	public nnOrdPrice(int ordSeq, long price) {
		dataType = nnType.ORDPRICE;

		mOrdSeq = ordSeq;
		mPrice = price;
	}
}
