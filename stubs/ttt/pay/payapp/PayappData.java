// Stand-in for the Payapp payment SDK's PayappData: the request of a card payment (seller, goods,
// price, buyer phone, pass-through values, feedback URL); only the members the app calls.
package ttt.pay.payapp;

public class PayappData {
	private final String mUserId;
	private final String mLinkKey;
	private String mGoodname;
	private String mPrice;
	private String mRecvphone;
	private String mVar1;
	private String mVar2;
	private String mFeedbackUrl;

	/**
	 * userId: the seller's Payapp id; linkKey: the partner key of the app.
	 */
	public PayappData(String userId, String linkKey) {
		mUserId = userId;
		mLinkKey = linkKey;
	}

	public String getUserId() { return mUserId; }
	public String getLinkKey() { return mLinkKey; }

	public void setGoodname(String v) { mGoodname = v; }
	public String getGoodname() { return mGoodname; }

	public void setPrice(String v) { mPrice = v; }
	public String getPrice() { return mPrice; }

	public void setRecvphone(String v) { mRecvphone = v; }
	public String getRecvphone() { return mRecvphone; }

	public void setVar1(String v) { mVar1 = v; }
	public String getVar1() { return mVar1; }

	public void setVar2(String v) { mVar2 = v; }
	public String getVar2() { return mVar2; }

	public void setFeedbackUrl(String v) { mFeedbackUrl = v; }
	public String getFeedbackUrl() { return mFeedbackUrl; }
}
