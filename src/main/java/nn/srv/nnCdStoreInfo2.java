/*
 * Builds the CDSTOREINFO2 request that names a store and an order. Its fields match nnCdStoreInfo
 * and nnCdStoreInfo3; only dataType tells the three apart.
 */
package nn.srv;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

// asks for the card payment info of an order's store
@Root
public class nnCdStoreInfo2 extends nnData {
	@Element(required = false)
	public String mStore;	// store name
	@Element(required = false)
	public int mOrdSeq;	// order sequence

	/**
	 * The serializer needs the no-argument form; every form fixes dataType to CDSTOREINFO2.
	 */
	public nnCdStoreInfo2() {
		dataType = nnType.CDSTOREINFO2;
	}

	public nnCdStoreInfo2(String store, int ordSeq) {
		dataType = nnType.CDSTOREINFO2;

		mStore = store;
		mOrdSeq = ordSeq;
	}
}
