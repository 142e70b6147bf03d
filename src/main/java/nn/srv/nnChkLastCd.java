/*
 * Sends an approval found by the last-payment check as CHKLASTCD, reusing the fields of
 * nnCdAuthInfo2 without adding any.
 */
package nn.srv;

import org.simpleframework.xml.Root;

// 직전결제 확인: sends the approval of the last payment found on the reader
@Root
public class nnChkLastCd extends nnCdAuthInfo2 {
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
		// this() sets CHKLASTCD first. With a null ci the message still goes out with that type
		// and empty fields: null text and zero numbers.
		this();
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
