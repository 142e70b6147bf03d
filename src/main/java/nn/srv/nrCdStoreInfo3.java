package nn.srv;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

// card payment info of an order's store, version 3 (nnCdStoreInfo3): version 1 plus the paid
// amount and the VAN that took the payment
@Root
public class nrCdStoreInfo3 extends nrData {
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
	@Element(required = false)
	public int mTotal;	// paid amount, for a cancel
	@Element(required = false)
	public String mPayedVan;	// VAN or app that took the payment

	public nrCdStoreInfo3() {
		dataType = nnType.CDSTOREINFO3;
	}

	public nrCdStoreInfo3(nrCdStoreInfo base, int total, String payedVan) {
		dataType = nnType.CDSTOREINFO3;

		if (base != null) {
			mOrdSeq = base.mOrdSeq;
			mName = base.mName;
			mBizId = base.mBizId;
			mCeo = base.mCeo;
			mTel = base.mTel;
			mHp = base.mHp;
			mAddr = base.mAddr;
			mVan = base.mVan;
			mCatId = base.mCatId;
			mVan2 = base.mVan2;
			mCatId2 = base.mCatId2;
			mSwipeMember = base.mSwipeMember;
			mOrderName = base.mOrderName;
			mPayed = base.mPayed;
			mAuthNo = base.mAuthNo;
			mAuthDate = base.mAuthDate;
			mRcptNo = base.mRcptNo;
			mPrevTry = base.mPrevTry;
			mMsg = base.mMsg;
		}
		mTotal = total;
		mPayedVan = payedVan;
	}

	/**
	 * The same store info as a version 1 reply, for the reader calls that take one.
	 */
	public nrCdStoreInfo toVer1() {
		nrCdStoreInfo v = new nrCdStoreInfo();
		v.mOrdSeq = mOrdSeq;
		v.mName = mName;
		v.mBizId = mBizId;
		v.mCeo = mCeo;
		v.mTel = mTel;
		v.mHp = mHp;
		v.mAddr = mAddr;
		v.mVan = mVan;
		v.mCatId = mCatId;
		v.mVan2 = mVan2;
		v.mCatId2 = mCatId2;
		v.mSwipeMember = mSwipeMember;
		v.mOrderName = mOrderName;
		v.mPayed = mPayed;
		v.mAuthNo = mAuthNo;
		v.mAuthDate = mAuthDate;
		v.mRcptNo = mRcptNo;
		v.mPrevTry = mPrevTry;
		v.mMsg = mMsg;
		return v;
	}
}
