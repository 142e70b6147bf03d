/*
 * Builds the CASHPROC message that moves an amount between rider and store for one order. mType
 * picks the direction and is sent as plain text.
 */
package nn.srv;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

// 캐쉬처리: moves cash between rider and store (TS: to store, TG: from store)
@Root
public class nnCashProc extends nnData {
	@Element(required = false)
	public int mOrdSeq;	// order sequence
	@Element(required = false)
	public String mType;	// TS or TG
	@Element(required = false)
	public int mPrice;	// amount
	@Element(required = false)
	public String mStoreSeq;	// store sequence
	@Element(required = false)
	public String mTo;	// destination of the order
	@Element(required = false)
	public String mMemo;	// may be null

	/**
	 * The serializer needs the no-argument form; every form fixes dataType to CASHPROC.
	 */
	public nnCashProc() {
		dataType = nnType.CASHPROC;
	}

	/**
	 * Nothing here checks that type is TS or TG, or the sign of price. The values go out as given,
	 * and a null memo is left out of the XML.
	 */
	public nnCashProc(int ordSeq, String type, int price, String storeSeq, String to, String memo) {
		dataType = nnType.CASHPROC;

		mOrdSeq = ordSeq;
		mType = type;
		mPrice = price;
		mStoreSeq = storeSeq;
		mTo = to;
		mMemo = memo;
	}
}
