/*
 * Builds the CDSTOREINFO request that names a store and an order. nnCdStoreInfo2 and
 * nnCdStoreInfo3 carry the same fields and differ only in dataType.
 */
package nn.srv;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

// asks for the card payment info of an order's store
@Root
public class nnCdStoreInfo extends nnData {
	@Element(required = false)
	public String mStore;	// store name
	@Element(required = false)
	public int mOrdSeq;	// order sequence

	/**
	 * The serializer needs the no-argument form; every form fixes dataType to CDSTOREINFO.
	 */
	public nnCdStoreInfo() {
		dataType = nnType.CDSTOREINFO;
	}

	public nnCdStoreInfo(String store, int ordSeq) {
		dataType = nnType.CDSTOREINFO;

		mStore = store;
		mOrdSeq = ordSeq;
	}
}
