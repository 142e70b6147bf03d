package nn.srv;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

// 직전결제 확인: sends the approval of the last payment found on the reader
@Root
public class nnChkLastCd extends nnData {
	@Element(required = false)
	public String mStoreSeq;	// store sequence
	@Element(required = false)
	public int mOrdSeq;	// order sequence
	@Element(required = false)
	public String mReqType;	// requestType as text
	@Element(required = false)
	public String mAuthDate;
	@Element(required = false)
	public String mAuthNo;
	@Element(required = false)
	public String mIsName;	// issuer name
	@Element(required = false)
	public String mCardNo;
	@Element(required = false)
	public String mAcName;	// acquirer name
	@Element(required = false)
	public String mTrKey;	// transaction key
	@Element(required = false)
	public String mVanMsg1;
	@Element(required = false)
	public String mVanMsg2;
	@Element(required = false)
	public String mCashType;	// cashType as text
	@Element(required = false)
	public String mCashCancel;	// cash receipt cancel reason as text
	@Element(required = false)
	public int mTotal;
	@Element(required = false)
	public String mRcptNo;	// receipt number

	/**
	 * The serializer needs the no-argument form; every form fixes dataType to CHKLASTCD.
	 */
	public nnChkLastCd() {
		dataType = nnType.CHKLASTCD;
	}

	/**
	 * Carries the approval found by the last-payment check.
	 */
	public nnChkLastCd(nnCdAuthInfo2 ci) {
		dataType = nnType.CHKLASTCD;

		if (ci != null) {
			mStoreSeq = ci.mStoreSeq;
			mOrdSeq = ci.mOrdSeq;
			mReqType = ci.mReqType;
			mAuthDate = ci.mAuthDate;
			mAuthNo = ci.mAuthNo;
			mIsName = ci.mIsName;
			mCardNo = ci.mCardNo;
			mAcName = ci.mAcName;
			mTrKey = ci.mTrKey;
			mVanMsg1 = ci.mVanMsg1;
			mVanMsg2 = ci.mVanMsg2;
			mCashType = ci.mCashType;
			mCashCancel = ci.mCashCancel;
			mTotal = ci.mTotal;
			mRcptNo = ci.mRcptNo;
		}
	}
}
