/*
 * Server reply with what the client needs to take or cancel a card payment for one order. It holds
 * the store's business details, its VANs and terminal ids, the goods name for the slip and, when
 * mPayed is set, the earlier approval and receipt. Other versions extend this class and move data
 * between versions through copy.
 */
package nn.srv;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

// card payment info of an order's store (nnCdStoreInfo)
@Root
public class nrCdStoreInfo extends nrData {
	@Element(required = false)
	public int mOrdSeq;	// order sequence
	@Element(required = false)
	public String mName;	// store name
	@Element(required = false)
	public String mBizId;	// business number
	@Element(required = false)
	public String mCeo;	// owner
	@Element(required = false)
	public String mTel;
	@Element(required = false)
	public String mHp;
	@Element(required = false)
	public String mAddr;
	@Element(required = false)
	public String mVan;	// VAN of the store
	/**
	 * mCatId belongs to mVan and mCatId2 to mVan2, so keep each pair together when editing.
	 */
	@Element(required = false)
	public String mCatId;	// terminal id at mVan
	@Element(required = false)
	public String mVan2;	// second VAN
	@Element(required = false)
	public String mCatId2;	// terminal id at mVan2 (UDID id for UDID stores)
	@Element(required = false)
	public String mSwipeMember;	// Swipe member id, "키인결제" for key-in stores
	@Element(required = false)
	public String mOrderName;	// goods name on the slip
	@Element(required = false)
	public boolean mPayed;	// the order is already paid by card
	@Element(required = false)
	public String mAuthNo;	// approval of the paid order
	@Element(required = false)
	public String mAuthDate;
	@Element(required = false)
	public String mRcptNo;	// receipt number of the paid order
	@Element(required = false)
	public int mPrevTry;	// payment tries made before
	@Element(required = false)
	public String mMsg;

	public nrCdStoreInfo() {
		dataType = nnType.CDSTOREINFO;
	}

	/**
	 * The nineteen arguments map one to one onto the fields in declaration order. Many are
	 * adjacent Strings, so a swapped pair compiles and shows up only in the sent XML.
	 */
	public nrCdStoreInfo(int ordSeq, String name, String bizId, String ceo, String tel, String hp, String addr, String van, String catId, String van2, String catId2, String swipeMember, String orderName, boolean payed, String authNo, String authDate, String rcptNo, int prevTry, String msg) {
		dataType = nnType.CDSTOREINFO;

		mOrdSeq = ordSeq;
		mName = name;
		mBizId = bizId;
		mCeo = ceo;
		mTel = tel;
		mHp = hp;
		mAddr = addr;
		mVan = van;
		mCatId = catId;
		mVan2 = van2;
		mCatId2 = catId2;
		mSwipeMember = swipeMember;
		mOrderName = orderName;
		mPayed = payed;
		mAuthNo = authNo;
		mAuthDate = authDate;
		mRcptNo = rcptNo;
		mPrevTry = prevTry;
		mMsg = msg;
	}

	/** Takes every field of b (the store info of another version). */
	protected void copy(nrCdStoreInfo b) {
		// dataType is not copied, so the receiving object keeps its own version type. String
		// references are shared, which is fine because Java strings cannot change.
		mOrdSeq = b.mOrdSeq;
		mName = b.mName;
		mBizId = b.mBizId;
		mCeo = b.mCeo;
		mTel = b.mTel;
		mHp = b.mHp;
		mAddr = b.mAddr;
		mVan = b.mVan;
		mCatId = b.mCatId;
		mVan2 = b.mVan2;
		mCatId2 = b.mCatId2;
		mSwipeMember = b.mSwipeMember;
		mOrderName = b.mOrderName;
		mPayed = b.mPayed;
		mAuthNo = b.mAuthNo;
		mAuthDate = b.mAuthDate;
		mRcptNo = b.mRcptNo;
		mPrevTry = b.mPrevTry;
		mMsg = b.mMsg;
	}
}
