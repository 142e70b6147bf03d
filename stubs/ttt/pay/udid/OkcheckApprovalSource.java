// Stand-in for the Okcheck SDK's OkcheckApprovalSource: one card approval record to register
// (seller, terminal, approval, card and amounts); only the members the app calls.
package ttt.pay.udid;

public class OkcheckApprovalSource {
	private String mUserID;
	private String mUserName;
	private String mRegNum;
	private String mTid;
	private String mApprovalMobile;
	private String mApprovalDate;
	private String mIssueComName;
	private String mBuyerName;
	private String mApprovalNum;
	private String mCardNum;
	private String mHalbu;
	private int mReqPrice;
	private int mReqVat;
	private int mReqTotal;
	private String mKindInfo;

	public OkcheckApprovalSource() {
	}

	public void setUserID(String v) { mUserID = v; }
	public String getUserID() { return mUserID; }
	public void setUserName(String v) { mUserName = v; }
	public String getUserName() { return mUserName; }
	/** Business number without hyphens. */
	public void setRegNum(String v) { mRegNum = v; }
	public String getRegNum() { return mRegNum; }
	/** Terminal id. */
	public void setTid(String v) { mTid = v; }
	public String getTid() { return mTid; }
	public void setApprovalMobile(String v) { mApprovalMobile = v; }
	public String getApprovalMobile() { return mApprovalMobile; }
	public void setApprovalDate(String v) { mApprovalDate = v; }
	public String getApprovalDate() { return mApprovalDate; }
	public void setIssueComName(String v) { mIssueComName = v; }
	public String getIssueComName() { return mIssueComName; }
	public void setBuyerName(String v) { mBuyerName = v; }
	public String getBuyerName() { return mBuyerName; }
	public void setApprovalNum(String v) { mApprovalNum = v; }
	public String getApprovalNum() { return mApprovalNum; }
	public void setCardNum(String v) { mCardNum = v; }
	public String getCardNum() { return mCardNum; }
	/** Installment months. */
	public void setHalbu(String v) { mHalbu = v; }
	public String getHalbu() { return mHalbu; }
	public void setReqPrice(int v) { mReqPrice = v; }
	public int getReqPrice() { return mReqPrice; }
	public void setReqVat(int v) { mReqVat = v; }
	public int getReqVat() { return mReqVat; }
	public void setReqTotal(int v) { mReqTotal = v; }
	public int getReqTotal() { return mReqTotal; }
	/** "021010" approval, "043010" cancel. */
	public void setKindInfo(String v) { mKindInfo = v; }
	public String getKindInfo() { return mKindInfo; }
}
