/*
 * Builds a version 3 reply by copying a version 1 reply and adding the payment amount and VAN;
 * toVer1 goes the other way.
 */
package nn.srv;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

// card payment info of an order's store, version 3 (nnCdStoreInfo3): version 1 plus the paid
// amount and the VAN that took the payment
@Root
public class nrCdStoreInfo3 extends nrCdStoreInfo {
	@Element(required = false)
	public int mTotal;	// paid amount, for a cancel
	@Element(required = false)
	public String mPayedVan;	// VAN or app that took the payment

	public nrCdStoreInfo3() {
		dataType = nnType.CDSTOREINFO3;
	}

	public nrCdStoreInfo3(nrCdStoreInfo base, int total, String payedVan) {
		dataType = nnType.CDSTOREINFO3;
		// A null base leaves every inherited field at its default, and only the two new fields are
		// filled.
		if (base != null)
			copy(base);
		mTotal = total;
		mPayedVan = payedVan;
	}

	/**
	 * The same store info as a version 1 reply, for the reader calls that take one.
	 */
	public nrCdStoreInfo toVer1() {
		// v keeps CDSTOREINFO from its own constructor because copy leaves dataType alone; mTotal
		// and mPayedVan are dropped.
		nrCdStoreInfo v = new nrCdStoreInfo();
		v.copy(this);
		return v;
	}
}
