/*
 * Carries one FRINFO row between udDbAuth and its callers: insert(vanFrInfo) writes every field,
 * and readBiz fills them all back by column name.
 */
package ttt.pay.van;

/**
 * A merchant (store) as a VAN request carries it and as the local DB keeps it.
 */
public class vanFrInfo {
	public String mName;	// store name
	public String mBizId;	// business registration number
	public String mCatId;	// terminal (CAT) id
	public String mCeo;
	public String mFrNo;	// merchant number
	public String mTel;
	public String mAddr;
	public String mPw;		// merchant password at the VAN
	public String mMsg;		// notice from the VAN
	public String mUdId;	// seller id for UDID (Okcheck) registration

	/**
	 * getBiz uses this and sets only mBizId and mCatId when a record has no matching store.
	 */
	public vanFrInfo() {
	}

	/**
	 * mMsg and mUdId stay null until set directly.
	 */
	public vanFrInfo(String name, String bizId, String catId, String ceo, String frNo, String tel, String addr, String pw) {
		mName = name;
		mBizId = bizId;
		mCatId = catId;
		mCeo = ceo;
		mFrNo = frNo;
		mTel = tel;
		mAddr = addr;
		mPw = pw;
	}
}
