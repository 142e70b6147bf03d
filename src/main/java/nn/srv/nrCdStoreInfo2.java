/*
 * Version 2 of the store info reply: the same fields as nrCdStoreInfo, sent under the CDSTOREINFO2
 * type.
 */
package nn.srv;

import org.simpleframework.xml.Root;

// card payment info of an order's store, version 2 (nnCdStoreInfo2)
@Root
public class nrCdStoreInfo2 extends nrCdStoreInfo {
	public nrCdStoreInfo2() {
		dataType = nnType.CDSTOREINFO2;
	}

	public nrCdStoreInfo2(int ordSeq, String name, String bizId, String ceo, String tel, String hp, String addr, String van, String catId, String van2, String catId2, String swipeMember, String orderName, boolean payed, String authNo, String authDate, String rcptNo, int prevTry, String msg) {
		super(ordSeq, name, bizId, ceo, tel, hp, addr, van, catId, van2, catId2, swipeMember, orderName, payed, authNo, authDate, rcptNo, prevTry, msg);
		// Overwrites the CDSTOREINFO set by the parent constructor, so it must stay after
		// super(...).
		dataType = nnType.CDSTOREINFO2;
	}
}
