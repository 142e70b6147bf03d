/*
 * Re-sends a saved nnCdAuthInfo3 record as CDAUTHRETRY, with every field unchanged, including
 * mPayedVan and mLocalSeq.
 */
package nn.srv;

import org.simpleframework.xml.Root;

// re-sends a card approval record the server has not confirmed
@Root
public class nnCdAuthRetry extends nnCdAuthInfo3 {
	/**
	 * The serializer needs the no-argument form; every form fixes dataType to CDAUTHRETRY.
	 */
	public nnCdAuthRetry() {
		dataType = nnType.CDAUTHRETRY;
	}

	public nnCdAuthRetry(String storeSeq, int ordSeq, String reqType, String authDate, String authNo, String isName, String cardNo, String acName, String trKey, String vanMsg1, String vanMsg2, String cashType, String cashCancel, int total, String rcptNo, String payedVan, int localSeq) {
		super(storeSeq, ordSeq, reqType, authDate, authNo, isName, cardNo, acName, trKey, vanMsg1, vanMsg2, cashType, cashCancel, total, rcptNo, payedVan, localSeq);
		// Each super constructor in the chain writes its own type, so this assignment has to come
		// last.
		dataType = nnType.CDAUTHRETRY;
	}

	/**
	 * Re-sends a record that was saved locally.
	 */
	public nnCdAuthRetry(nnCdAuthInfo3 ci) {
		// Copies ci field by field, so ci itself is not changed. A null ci throws
		// NullPointerException at the first field read.
		this(ci.mStoreSeq, ci.mOrdSeq, ci.mReqType, ci.mAuthDate, ci.mAuthNo, ci.mIsName, ci.mCardNo, ci.mAcName, ci.mTrKey, ci.mVanMsg1, ci.mVanMsg2, ci.mCashType, ci.mCashCancel, ci.mTotal, ci.mRcptNo, ci.mPayedVan, ci.mLocalSeq);
	}
}
