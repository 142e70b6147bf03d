package nn.srv;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

// re-sends a card approval record the server has not confirmed
@Root
public class nnCdAuthRetry extends nnData {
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
	@Element(required = false)
	public String mPayedVan;	// VAN or app that took the payment
	@Element(required = false)
	public int mLocalSeq;	// row id in the local auth table

	/**
	 * The serializer needs the no-argument form; every form fixes dataType to CDAUTHRETRY.
	 */
	public nnCdAuthRetry() {
		dataType = nnType.CDAUTHRETRY;
	}

	public nnCdAuthRetry(String storeSeq, int ordSeq, String reqType, String authDate, String authNo, String isName, String cardNo, String acName, String trKey, String vanMsg1, String vanMsg2, String cashType, String cashCancel, int total, String rcptNo, String payedVan, int localSeq) {
		dataType = nnType.CDAUTHRETRY;

		mStoreSeq = storeSeq;
		mOrdSeq = ordSeq;
		mReqType = reqType;
		mAuthDate = authDate;
		mAuthNo = authNo;
		mIsName = isName;
		mCardNo = cardNo;
		mAcName = acName;
		mTrKey = trKey;
		mVanMsg1 = vanMsg1;
		mVanMsg2 = vanMsg2;
		mCashType = cashType;
		mCashCancel = cashCancel;
		mTotal = total;
		mRcptNo = rcptNo;
		mPayedVan = payedVan;
		mLocalSeq = localSeq;
	}

	/**
	 * Re-sends a record that was saved locally.
	 */
	public nnCdAuthRetry(nnCdAuthInfo3 ci) {
		dataType = nnType.CDAUTHRETRY;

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
		mPayedVan = ci.mPayedVan;
		mLocalSeq = ci.mLocalSeq;
	}
}
