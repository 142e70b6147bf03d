/*
 * Runs three passes in a fixed order each time run is called. It applies queued server replies,
 * re-sends unconfirmed records to the service, then starts a background worker for UDID
 * registrations. Rows are picked by flag and age, oldest first and at most ten per kind, so a
 * backlog drains over several runs. Replies arrive through addRetryReply from another thread and
 * pass through a locked list; mUdBusy keeps one registration worker at a time. deleteOldPay is a
 * separate static purge.
 */
package ttt.pay.isp2;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

import nn.srv.nnCdAuthRetry;
import nn.srv.nrCdAuthRetry;
import nn.util.logUtil;

import ttt.htong.gs.Global;
import ttt.pay.isp1.srvData;
import ttt.pay.udid.OkcheckApprovalSource;
import ttt.pay.udid.OkcheckCommonResult;
import ttt.pay.udid.OkcheckModule;
import ttt.pay.udid.OkcheckModuleFactory;
import ttt.pay.van.requestType;
import ttt.pay.van.udDbAuth;
import ttt.pay.van.vanFrInfo;
import ttt.pay.van.vanResponse;
import ttt.pay.van.vanType;
import ttt.pay.van.vanTypeHelper;

/**
 * Keeps the local approval records in step with the servers. Main runs it every 30 seconds:
 * the server's answers to re-sent records (nrCdAuthRetry) mark them sent, approvals the dispatch
 * server has not confirmed (CDAUTHINFO, SENDED 'N') are sent again as nnCdAuthRetry, pay-screen
 * approvals not handed to the service (AUTHINFO, REGSRV 'N') go again through srvData, and UDID
 * approvals not yet registered with Okcheck (AUTHINFO, REGUD 'N') are registered again.
 */
public class PayCheck {
	private static final String TAG = "PayCheck";
	/** Records are kept this long. */
	private static final String KEEP = "-90 days";
	/** A record is sent again only when it is older than this (its own send had time to answer). */
	private static final String RETRY_AFTER = "-60 seconds";
	/** Records sent again per run, per kind. */
	private static final int MAX_PER_RUN = 10;

	private static final String OKCHECK_ACCOUNT = "YOUR_ACCOUNT_ID";
	private static final String OKCHECK_KEY = "YOUR_OKCHECK_KEY";

	private final Context mCtx;
	/**
	 * Filled by addRetryReply and drained by applyReplies, possibly on different threads; every
	 * access holds its lock.
	 */
	private final ArrayList<nrCdAuthRetry> mReplies = new ArrayList<nrCdAuthRetry>();
	/**
	 * volatile so the run thread sees the worker's reset in its finally.
	 */
	private volatile boolean mUdBusy = false;

	public PayCheck(Context ctx) {
		// Keeps the application context, since the worker threads use it after the caller may be
		// gone.
		mCtx = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
	}

	/**
	 * Deletes the records older than 90 days.
	 */
	public static void deleteOldPay(Context ctx) {
		udDbAuth db = GlobalPay.Db.getDb(ctx);
		if (db == null) return;
		try {
			// The cutoff is datetime('now', KEEP), a UTC "YYYY-MM-DD HH:MM:SS" text compared with
			// CRTIME as text. If the first delete throws, the second is skipped.
			db.execute("delete from AUTHINFO where CRTIME < datetime('now', ?)", KEEP);
			db.execute("delete from CDAUTHINFO where CRTIME < datetime('now', ?)", KEEP);
		} catch (Exception e) {
			Log.e(TAG, "deleteOldPay", e);
			logUtil.w(e);
		} finally {
			db.close();
		}
	}

	/**
	 * Takes the server's answers to re-sent records; the next run applies them.
	 */
	public void addRetryReply(ArrayList<nrCdAuthRetry> replies) {
		if (replies == null) return;
		synchronized (mReplies) {
			mReplies.addAll(replies);
		}
	}

	public void run() {
		// Replies are applied first, so records they confirm are marked SENDED 'Y' before
		// resendToSrv selects the 'N' rows.
		applyReplies();
		resendToSrv();
		retryUd();
	}

	// answers with mSuc mark their record sent; the others stay for the next retry
	private void applyReplies() {
		ArrayList<nrCdAuthRetry> list;
		synchronized (mReplies) {
			// The list is copied and cleared under the lock so that the DB work runs without
			// holding it; replies added meanwhile wait for the next run.
			if (mReplies.isEmpty()) return;
			list = new ArrayList<nrCdAuthRetry>(mReplies);
			mReplies.clear();
		}
		udDbAuth db = GlobalPay.Db.getDb(mCtx);
		if (db == null) return;
		try {
			for (nrCdAuthRetry r : list) {
				if (r == null) continue;
				// mLocalSeq is the local SEQ that went out in nnCdAuthRetry; zero or less names no
				// row.
				if (r.mSuc && r.mLocalSeq > 0) {
					db.execute("update CDAUTHINFO set SENDED='Y' where SEQ=?", r.mLocalSeq);
				} else {
					logUtil.w("PayCheck: retry refused. ord:" + r.mOrdSeq + ", localid:" + r.mLocalSeq + ", msg:" + r.mMsg);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "applyReplies", e);
			logUtil.w(e);
		} finally {
			db.close();
		}
	}

	// approvals the dispatch server has not confirmed go to it again
	private void resendToSrv() {
		ArrayList<nnCdAuthRetry> msgs = new ArrayList<nnCdAuthRetry>();
		SQLiteDatabase raw = openRaw();
		if (raw == null) return;
		Cursor c = null;
		try {
			// Only rows at least 60 s old, oldest first, and at most 10: a row made 30 s ago waits
			// for a later run.
			c = raw.rawQuery("select SEQ, STORESEQ, ORDSEQ, REQTYPE, AUTHDATE, AUTHNO, ISNAME, CARDNO, ACNAME,"
					+ " TRKEY, VANMSG1, VANMSG2, CASHTYPE, CASHCANCEL, TOTAL, RCPTNO, PAYEDVAN from CDAUTHINFO"
					+ " where SENDED='N' and CRTIME <= datetime('now', ?) order by SEQ limit " + MAX_PER_RUN,
					new String[] { RETRY_AFTER });
			while (c.moveToNext()) {
				// Columns map by position; SEQ, column 0, goes last as the local id that comes
				// back as mLocalSeq.
				msgs.add(new nnCdAuthRetry(c.getString(1), c.getInt(2), c.getString(3), c.getString(4),
						c.getString(5), c.getString(6), c.getString(7), c.getString(8), c.getString(9),
						c.getString(10), c.getString(11), c.getString(12), c.getString(13), c.getInt(14),
						c.getString(15), c.getString(16), c.getInt(0)));
			}
		} catch (Exception e) {
			Log.e(TAG, "resendToSrv", e);
			logUtil.w(e);
		} finally {
			if (c != null) c.close();
			// The read connection is closed before any sending starts.
			raw.close();
		}

		// A sent row stays SENDED 'N' until a reply marks it, so without a reply it is sent again
		// on a later run.
		for (nnCdAuthRetry m : msgs) {
			// no service yet: the next run tries again
			if (!Global.Service.sendToService(m)) break;
			logUtil.w("PayCheck: auth sent again. ord:" + m.mOrdSeq + ", authno:" + m.mAuthNo + ", localid:" + m.mLocalSeq);
		}

		// approvals of the pay screens that could not be handed to the service (AUTHINFO REGSRV 'N')
		ArrayList<Integer> seqs = selectSeqs("select SEQ from AUTHINFO where SUC='Y' and REGSRV='N'"
				+ " and CRTIME <= datetime('now', ?) order by SEQ limit " + MAX_PER_RUN, RETRY_AFTER);
		if (seqs.isEmpty()) return;
		udDbAuth db = GlobalPay.Db.getDb(mCtx);
		if (db == null) return;
		try {
			for (int seq : seqs) {
				vanResponse vr = db.getAuth(seq);
				if (vr == null) continue;
				// A failed hand-over stops the loop and leaves REGSRV 'N', so this record and the
				// ones after it come back on the next run.
				if (!srvData.sendToSrv(vr, db.getBiz(seq))) break;
				// Marked done only after the service took the record.
				db.regDone(seq);
				logUtil.w("PayCheck: van auth sent again. authno:" + vr.mAuthNo + ", seq:" + seq);
			}
		} catch (Exception e) {
			Log.e(TAG, "resendToSrv", e);
			logUtil.w(e);
		} finally {
			db.close();
		}
	}

	// first column of the rows of a read query, as ints
	private ArrayList<Integer> selectSeqs(String sql, String... args) {
		ArrayList<Integer> seqs = new ArrayList<Integer>();
		SQLiteDatabase raw = openRaw();
		if (raw == null) return seqs;
		Cursor c = null;
		try {
			c = raw.rawQuery(sql, args);
			while (c.moveToNext()) seqs.add(c.getInt(0));
		} catch (Exception e) {
			Log.e(TAG, "selectSeqs", e);
			logUtil.w(e);
		} finally {
			if (c != null) c.close();
			raw.close();
		}
		return seqs;
	}

	// UDID approvals not registered with Okcheck are registered again, off the UI thread
	private void retryUd() {
		// A run that finds a worker still going does nothing; the same rows are picked up on a
		// later run.
		if (mUdBusy) return;
		// The seq list is read on the caller's thread; only the registration moves to the worker.
		final ArrayList<Integer> seqs = selectSeqs("select SEQ from AUTHINFO where SUC='Y' and VAN=? and REGUD='N'"
				+ " and CRTIME <= datetime('now', ?) order by SEQ limit " + MAX_PER_RUN,
				vanTypeHelper.toDb(vanType.UDID), RETRY_AFTER);
		if (seqs.isEmpty()) return;

		// Set before the thread starts and reset in its finally, even when a registration throws.
		mUdBusy = true;
		new Thread(new Runnable() {
			public void run() {
				try {
					for (int seq : seqs) {
						// Each record opens and closes its own handle. A DB that cannot be opened
						// ends the whole batch.
						udDbAuth db = GlobalPay.Db.getDb(mCtx);
						if (db == null) break;
						try {
							vanResponse vr = db.getAuth(seq);
							vanFrInfo fi = db.getBiz(seq);
							// A refused registration leaves REGUD 'N' and the loop moves on to the
							// next record, unlike resendToSrv, which stops.
							if (vr != null && sendUdSrv(vr, fi)) db.regUdDone(seq);
						} finally {
							db.close();
						}
					}
				} catch (Exception e) {
					Log.e(TAG, "retryUd", e);
					logUtil.w(e);
				} finally {
					mUdBusy = false;
				}
			}
		}, "PayCheck-ud").start();
	}

	// the DB file for reads that udDbAuth has no call for; its tables are made by getDb first
	private SQLiteDatabase openRaw() {
		// getDb is opened and closed only for its side effects; the raw handle returned is the
		// caller's to close.
		udDbAuth db = GlobalPay.Db.getDb(mCtx);
		if (db == null) return null;
		db.close();
		try {
			return mCtx.openOrCreateDatabase(udDbAuth.DB_NAME, Context.MODE_PRIVATE, null);
		} catch (Exception e) {
			Log.e(TAG, "openRaw", e);
			return null;
		}
	}

	/**
	 * Registers an approval with Okcheck under the store's UDID seller id; true when Okcheck took
	 * it. Makes a network call: not for the UI thread.
	 */
	public static boolean sendUdSrv(vanResponse vr, vanFrInfo fi) {
		boolean rc = false;
		if (vr == null || fi == null) return rc;
		try {
			OkcheckApprovalSource src = new OkcheckApprovalSource();
			src.setUserID(fi.mUdId);
			src.setUserName(Global.Login.Name);
			// Dashes are removed from the business number and the phone number.
			src.setRegNum(fi.mBizId != null ? fi.mBizId.replace("-", "") : "");
			src.setTid(fi.mCatId);
			src.setApprovalMobile(Global.Login.Hp != null ? Global.Login.Hp.replace("-", "") : "");
			src.setApprovalDate(vr.mAuthDate);
			src.setIssueComName(vr.mIsName);
			src.setBuyerName(vr.mAcName);
			src.setApprovalNum(vr.mAuthNo);
			src.setCardNum(vr.mCardNo);
			src.setHalbu(vr.mHal);
			// the total includes VAT, one eleventh of it
			int vat = Math.round(vr.mTotal / 11f);
			// VAT is Math.round(total / 11): 11000 gives 1000 VAT and a price of 10000; 15000
			// gives 1363.6, rounded to 1364, and a price of 13636.
			src.setReqPrice(vr.mTotal - vat);
			src.setReqVat(vat);
			src.setReqTotal(vr.mTotal);
			// bcCancel gets one kind code; every other request type, cash included, gets the
			// other.
			src.setKindInfo(vr.mReqType == requestType.bcCancel ? "043010" : "021010");

			// A new module is built on each call with the class's account and key.
			OkcheckModule module = OkcheckModuleFactory.createOkcheckModule(OKCHECK_ACCOUNT, OKCHECK_KEY);
			OkcheckCommonResult result = module.registApprovalSource(src);
			if (result != null && result.isSuccess()) {
				logUtil.w("Okcheck reg success. authno:" + vr.mAuthNo + ", authdate:" + vr.mAuthDate);
				rc = true;
			} else {
				logUtil.w("OkcheckModule.registApprovalSource fail. err:" + (result != null ? result.getMessage() : ""));
			}
		} catch (Exception e) {
			// Any exception, a network one included, is logged and gives false, so the record
			// stays for the next retry.
			logUtil.w(e);
		}
		return rc;
	}
}
