/*
 * Builds and starts the payment screens from a Param, and keeps one piece of shared state: the
 * card-screen intent of the last payCall. A later switchScreen reuses that intent to reopen the
 * same payment in the other screen. ispCall checks its input, routes lookup to the local AUTHINFO
 * table and auth or cancel to payCall, and turns any exception into a message string, returning
 * null on success. After a screen ends, the caller offers its result code to switchScreen and
 * otherwise reads the intent data through getReturn.
 */
package ttt.pay.van;

import android.app.Activity;
import android.content.Intent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import nn.srv.nrCdStoreInfo;
import nn.util.logUtil;
import ttt.pay.isp1.BcActivity;
import ttt.pay.isp1.CashActivity;
import ttt.pay.isp1.ReceiptActivity;
import ttt.pay.isp2.GlobalPay;

/**
 * Entry to the app's own payment screens (ttt.pay.isp1). auth and cancel open the card screen for
 * the given store and terminal; it answers with RESULT_OK and the response XML under "DATA", read
 * back by getReturn. lookup opens the receipt of the user's latest local approval. The card and
 * cash receipt screens hand over to each other (BcActivity.RC_TOCASH, CashActivity.RC_TOBC):
 * switchScreen opens the other one for the same payment; a cash cancel gets the call's last cash
 * receipt kept on the phone.
 */
public class htIsp1 {
	// the card screen's request of the last payCall, for switchScreen
	private static Intent sLastPay = null;

	/**
	 * What one call carries: the store, its VAN and terminal, the amount, the order comments
	 * (cmt1 destination, cmt2 order sequence) and, for a cancel, the original approval.
	 */
	public static class Param {
		public String mDbName;
		public String mName;
		public String mBizId;
		public String mCeo;
		public String mTel;
		public String mAddr;
		public String mBizPw;
		public vanType mVan;
		public String mCatId;
		public int mTotal;
		public int mVat;
		public int mHal;
		public ispCallType mCallType;
		public String mOrderName;
		public String mTrKey;
		public String mBizInfo;
		public String mUser;
		public String mCmt1;
		public String mCmt2;
		public String mOrgAuthNo;
		public String mOrgAuthDate;

		public Param(String dbName, String name, String bizId, String ceo, String tel, String addr, String bizPw,
				vanType van, String catId, int total, int vat, int hal, ispCallType callType, String orderName,
				String trKey, String bizInfo, String user, String cmt1, String cmt2, String orgAuthNo, String orgAuthDate) {
			mDbName = dbName;
			mName = name;
			mBizId = bizId;
			mCeo = ceo;
			mTel = tel;
			mAddr = addr;
			mBizPw = bizPw;
			// mVan is never null after construction; a null van is stored as vanType.none.
			mVan = van != null ? van : vanType.none;
			mCatId = catId;
			mTotal = total;
			mVat = vat;
			mHal = hal;
			mCallType = callType;
			mOrderName = orderName;
			mTrKey = trKey;
			mBizInfo = bizInfo;
			mUser = user;
			mCmt1 = cmt1;
			mCmt2 = cmt2;
			mOrgAuthNo = orgAuthNo;
			mOrgAuthDate = orgAuthDate;
		}

		/** The same with the VAN given by name (vanTypeHelper text). */
		public Param(String dbName, String name, String bizId, String ceo, String tel, String addr, String bizPw,
				String van, String catId, int total, int vat, int hal, ispCallType callType, String orderName,
				String trKey, String bizInfo, String user, String cmt1, String cmt2, String orgAuthNo, String orgAuthDate) {
			// Null or unknown VAN text becomes vanType.none; names match without regard to case or
			// surrounding blanks.
			this(dbName, name, bizId, ceo, tel, addr, bizPw, vanTypeHelper.fromStr(van), catId, total, vat, hal,
					callType, orderName, trKey, bizInfo, user, cmt1, cmt2, orgAuthNo, orgAuthDate);
		}
	}

	/**
	 * Starts the screen for p with requestCode. Returns null when it was started, otherwise why
	 * not.
	 */
	public static String ispCall(Activity act, int requestCode, Param p) {
		// A missing activity, Param or call type ends the call with a message before any screen or
		// database is touched.
		if (act == null || p == null || p.mCallType == null)
			return "결제 요청 정보가 없습니다.";
		try {
			if (p.mCallType == ispCallType.lookup)
				return lookup(act, requestCode, p);
			return payCall(act, requestCode, p);
		} catch (Exception e) {
			logUtil.w(e);
			return "결제화면을 열 수 없습니다. " + e;
		}
	}

	/**
	 * The response a payment screen returned; an empty (not approved) response when there is none.
	 */
	public static vanResponse getReturn(Intent data) {
		// fromXml turns a missing, empty or unreadable DATA into null, and then the caller gets a
		// fresh vanResponse whose mSuc is false.
		vanResponse vr = data != null ? vanResponse.fromXml(data.getStringExtra("DATA")) : null;
		return vr != null ? vr : new vanResponse();
	}

	private static String lookup(Activity act, int requestCode, Param p) {
		int seq;
		udDbAuth db = GlobalPay.Db.getDb(act);
		if (db == null)
			return "승인내역을 읽을 수 없습니다.";
		try {
			// With mUser set, only that clerk's records count. max(SEQ) over no rows yields a
			// NULL, which qryInt reports as 0 and which is rejected below.
			seq = p.mUser != null ? db.qryInt("select max(SEQ) from AUTHINFO where CLERK=?", p.mUser)
					: db.qryInt("select max(SEQ) from AUTHINFO");
		} finally {
			// Closed in finally, so a failing query still releases the connection.
			db.close();
		}
		if (seq <= 0)
			return "조회할 승인내역이 없습니다.";
		Intent i = new Intent(act, ReceiptActivity.class);
		i.putExtra("AUTHSEQ", seq);
		act.startActivityForResult(i, requestCode);
		return null;
	}

	private static String payCall(Activity act, int requestCode, Param p) {
		boolean cancel = p.mCallType == ispCallType.cancel;
		if (isEmpty(p.mCatId))
			return "단말기번호(CATID)가 지정되지 않았습니다.";
		// A cancel needs both the original approval number and date; values made only of blanks
		// count as missing.
		if (cancel && (isEmpty(p.mOrgAuthNo) || isEmpty(p.mOrgAuthDate)))
			return "취소할 원승인 정보가 없습니다.";

		// the card screen reads its store from SellerInfo, and the terminal's Payapp / Okcheck seller
		// id from mCatId2 (as OrdInfoActivity.callUdid hands the store info over)
		nrCdStoreInfo si = new nrCdStoreInfo();
		si.mName = p.mName;
		si.mBizId = p.mBizId;
		si.mCeo = p.mCeo;
		si.mTel = p.mTel;
		si.mAddr = p.mAddr;
		si.mCatId = p.mCatId;
		si.mCatId2 = p.mCatId;
		// Static hand-over: it has to be set before startActivityForResult, and each payCall
		// overwrites the previous store.
		BcActivity.SellerInfo = si;

		Intent i = new Intent(act, BcActivity.class);
		i.putExtra("VAN", vanTypeHelper.toDb(p.mVan));
		i.putExtra("CATID", p.mCatId);
		i.putExtra("BIZID", p.mBizId);
		i.putExtra("BIZPW", p.mBizPw);
		i.putExtra("BIZINFO", p.mBizInfo);
		// A blank trKey is replaced by the current time as yyMMddHHmmss, twelve digits, so two
		// calls in the same second get the same key.
		i.putExtra("TRKEY", !isEmpty(p.mTrKey) ? p.mTrKey
				: new SimpleDateFormat("yyMMddHHmmss", Locale.KOREA).format(new Date()));
		i.putExtra("CMT1", p.mCmt1);
		i.putExtra("CMT2", p.mCmt2);
		i.putExtra("TO", p.mCmt1);
		i.putExtra("TOTAL", p.mTotal);
		// REQ travels as the constant's name, such as "bcCancel", and switchScreen reads it back
		// with requestTypeHelper.fromStr.
		i.putExtra("REQ", requestTypeHelper.toStr(cancel ? requestType.bcCancel : requestType.bcRequest));
		i.putExtra("ORGAUTHNO", p.mOrgAuthNo);
		i.putExtra("ORGAUTHDATE", p.mOrgAuthDate);
		// A copy is kept, so later changes to the started intent do not reach sLastPay. This is
		// the only place that sets it, so switchScreen works only after a payCall in this process.
		sLastPay = new Intent(i);
		act.startActivityForResult(i, requestCode);
		return null;
	}

	/**
	 * After a payment screen closed with resultCode: the card screen's cash button opens the cash
	 * receipt screen, and the cash screen's card button the card screen, for the last payment.
	 * False when resultCode asks for neither.
	 */
	public static boolean switchScreen(Activity act, int requestCode, int resultCode) {
		// No earlier payCall, or a result code that is neither switch code, leaves the result to
		// the caller.
		if (sLastPay == null || (resultCode != BcActivity.RC_TOCASH && resultCode != CashActivity.RC_TOBC))
			return false;
		// Working on a copy keeps sLastPay as the card-screen request. Switching back from the
		// cash screen therefore reopens the card screen with its original REQ and extras.
		Intent i = new Intent(sLastPay);
		if (resultCode == BcActivity.RC_TOCASH) {
			// Example: a cancel call stored REQ "bcCancel", so the cash screen opens with
			// "cashCancel"; an auth call gives "cashRequest".
			boolean cancel = requestTypeHelper.fromStr(i.getStringExtra("REQ")) == requestType.bcCancel;
			i.setClass(act, CashActivity.class);
			i.putExtra("REQ", requestTypeHelper.toStr(cancel ? requestType.cashCancel : requestType.cashRequest));
			// a cash cancel carries the call's own cash receipt, not the card approval of the card screen
			vanResponse cash = cancel ? lastCash(act, i.getStringExtra("CMT2")) : null;
			// For an issue, or when no matching receipt is stored, AUTHNO and AUTHDATE are set to
			// null.
			i.putExtra("AUTHNO", cash != null ? cash.mAuthNo : null);
			i.putExtra("AUTHDATE", cash != null ? cash.mAuthDate : null);
		} else {
			i.setClass(act, BcActivity.class);
		}
		act.startActivityForResult(i, requestCode);
		return true;
	}

	/** The last cash receipt kept on this phone for the call cmt2 (AUTHINFO.CMT2), or null. */
	private static vanResponse lastCash(Activity act, String cmt2) {
		udDbAuth db = GlobalPay.Db.getDb(act);
		if (db == null || cmt2 == null)
			return null;
		try {
			// Only successful cash issues (SUC 'Y', REQTYPE "cashRequest") with this CMT2 count.
			// The highest SEQ, the latest stored, wins, and 0 means none.
			int seq = db.qryInt("select max(SEQ) from AUTHINFO where CMT2=? and REQTYPE=? and SUC='Y'", cmt2,
					requestTypeHelper.toDb(requestType.cashRequest));
			return seq > 0 ? db.getAuth(seq) : null;
		} finally {
			db.close();
		}
	}

	private static boolean isEmpty(String s) {
		// Null, "" and text of blanks only all count as empty.
		return s == null || s.trim().length() == 0;
	}
}
