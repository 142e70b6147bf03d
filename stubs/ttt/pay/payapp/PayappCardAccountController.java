// Stand-in for the Payapp payment SDK's PayappCardAccountController: a billing service that takes
// a card payment request and answers on the caller's Handler (what 10012 with a CardAccountResult,
// what 10013 when the request could not be made). It answers declined unless a test's own call to
// setApprove(true) lets it approve. Every request is kept for the test to read.
package ttt.pay.payapp;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

public class PayappCardAccountController {
	/** Message what of a result (approved or declined); obj is a CardAccountResult. */
	public static final int MSG_RESULT = 10012;
	/** Message what of a request that could not be made. */
	public static final int MSG_FAIL = 10013;

	/** One request as the service received it. */
	public static class Request {
		public final PayappData data;
		public final String cardNo;
		public final String expire;
		public final int installment;

		Request(PayappData data, String cardNo, String expire, int installment) {
			this.data = data;
			this.cardNo = cardNo;
			this.expire = expire;
			this.installment = installment;
		}
	}

	private static boolean sApprove = false;
	private static int sMulNo = 0;
	private static final List<Request> sRequests = new ArrayList<Request>();

	/** Test hook: true lets the service approve; false (the default) declines. */
	public static synchronized void setApprove(boolean approve) {
		sApprove = approve;
	}

	/** Test hook: the requests received so far, oldest first. */
	public static synchronized List<Request> getRequests() {
		return new ArrayList<Request>(sRequests);
	}

	/** Test hook: back to declining, with no requests kept. */
	public static synchronized void reset() {
		sApprove = false;
		sRequests.clear();
	}

	public static class CardAccountResult {
		private final String mErrorCode;
		private final String mErrorMessage;
		private final String mCstUrl;
		private final String mMulNo;

		CardAccountResult(String errorCode, String errorMessage, String cstUrl, String mulNo) {
			mErrorCode = errorCode;
			mErrorMessage = errorMessage;
			mCstUrl = cstUrl;
			mMulNo = mulNo;
		}

		/** "" when approved. */
		public String getErrorCode() { return mErrorCode; }
		public String getErrorMessage() { return mErrorMessage; }
		/** The receipt page of an approved payment. */
		public String getCSTURL() { return mCstUrl; }
		/** The payment number of an approved payment. */
		public String getMul_no() { return mMulNo; }
	}

	public PayappCardAccountController() {
	}

	/**
	 * Sends the payment off the caller's thread; the answer comes to handler.
	 */
	public void requestCardAccount(final PayappData data, final String cardNo, final String expire, final int installment, final Handler handler) {
		Thread t = new Thread(new Runnable() {
			public void run() {
				Message msg;
				if (data == null || handler == null) {
					if (handler != null) handler.obtainMessage(MSG_FAIL).sendToTarget();
					return;
				}
				msg = handler.obtainMessage(MSG_RESULT, process(data, cardNo, expire, installment));
				msg.sendToTarget();
			}
		}, "payapp-request");
		t.start();
	}

	private static synchronized CardAccountResult process(PayappData data, String cardNo, String expire, int installment) {
		sRequests.add(new Request(data, cardNo, expire, installment));

		if (data.getUserId() == null || data.getUserId().length() == 0)
			return new CardAccountResult("70001", "판매자 아이디가 없습니다.", "", "");
		if (cardNo == null || cardNo.replaceAll("[^0-9]", "").length() < 12)
			return new CardAccountResult("70010", "카드번호가 올바르지 않습니다.", "", "");
		if (expire == null || !expire.matches("\\d{4}"))
			return new CardAccountResult("70011", "유효기간이 올바르지 않습니다.", "", "");
		int price = 0;
		try { price = Integer.parseInt(data.getPrice()); } catch (Exception e) { price = 0; }
		if (price <= 0)
			return new CardAccountResult("70020", "결제금액이 올바르지 않습니다.", "", "");
		if (!sApprove)
			return new CardAccountResult("70099", "카드사 승인이 거절되었습니다.", "", "");

		sMulNo++;
		String mulNo = String.valueOf(sMulNo);
		return new CardAccountResult("", "", "http://payapp.example/receipt?mul_no=" + mulNo, mulNo);
	}
}
