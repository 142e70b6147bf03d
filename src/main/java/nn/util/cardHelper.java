/*
 * Checks approval numbers and writes approvals into the local CDAUTHINFO table. save2LocDb copies
 * each nnCdAuthInfo3 field into the column of the matching name and marks the row unsent. Every
 * failure is logged and turned into a result of 0, and the database is closed whenever it was
 * opened.
 */
package nn.util;

import android.content.ContentValues;
import android.content.Context;

import nn.srv.nnCdAuthInfo3;
import ttt.pay.isp2.GlobalPay;
import ttt.pay.van.udDbAuth;

/**
 * Approvals that come back from outside payment apps (KICC, BizPay): checks and keeps them in the
 * local DB before they go to the server.
 */
public class cardHelper {
	/**
	 * An approval number is letters and digits only and not all zeros (a refused or empty
	 * approval is often answered with zeros).
	 */
	public static boolean isValidAuthNo(String authNo) {
		if (authNo == null)
			return false;
		// Examples: " 12345678 " passes after trimming; "00000000" and an empty string fail
		// because they have no non-zero character; "12-34" fails on the dash. Any Unicode letter
		// or digit counts.
		String s = authNo.trim();
		boolean nonZero = false;
		for (char ch : s.toCharArray()) {
			if (!Character.isLetterOrDigit(ch))
				return false;
			if (ch != '0')
				nonZero = true;
		}
		return nonZero;
	}

	/**
	 * Stores the approval in CDAUTHINFO as not yet sent (SENDED 'N'); returns its local row id, or
	 * 0 when it could not be stored.
	 */
	public static int save2LocDb(nnCdAuthInfo3 ci, Context ctx) {
		int localId = 0;
		udDbAuth db = null;
		// A null ci or a failing getDb also lands in the catch. When getDb fails, db stays null
		// and there is nothing to close.
		try {
			db = GlobalPay.Db.getDb(ctx);
			ContentValues cv = new ContentValues();
			cv.put("STORESEQ", ci.mStoreSeq);
			cv.put("ORDSEQ", ci.mOrdSeq);
			cv.put("REQTYPE", ci.mReqType);
			cv.put("AUTHDATE", ci.mAuthDate);
			cv.put("AUTHNO", ci.mAuthNo);
			cv.put("ISNAME", ci.mIsName);
			cv.put("CARDNO", ci.mCardNo);
			cv.put("ACNAME", ci.mAcName);
			cv.put("TRKEY", ci.mTrKey);
			cv.put("VANMSG1", ci.mVanMsg1);
			cv.put("VANMSG2", ci.mVanMsg2);
			cv.put("CASHTYPE", ci.mCashType);
			cv.put("CASHCANCEL", ci.mCashCancel);
			cv.put("TOTAL", ci.mTotal);
			cv.put("RCPTNO", ci.mRcptNo);
			cv.put("PAYEDVAN", ci.mPayedVan);
			cv.put("SENDED", "N");
			// If the insert throws, localId keeps 0 and the log line is skipped.
			localId = db.insert("CDAUTHINFO", cv);
			logUtil.w("auth save locally. ord:" + ci.mOrdSeq + ", authno:" + ci.mAuthNo + ", localid:" + localId);
		} catch (Exception e) {
			logUtil.w(e);
		} finally {
			if (db != null)
				db.close();
		}
		return localId;
	}
}
