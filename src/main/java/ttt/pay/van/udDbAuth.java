/*
 * Wraps one SQLiteDatabase handle for storing VAN answers with their stores and reading them back.
 * Creating an instance opens or creates the file and runs the DDL, so later methods can rely on
 * the tables existing. insert(vanResponse, vanFrInfo) first upserts the store, keyed by business
 * number and terminal id through find, then writes the AUTHINFO row that points at it by FRSEQ.
 * getAuth and getBiz read a record and its store back by SEQ. Cursors close in finally blocks, and
 * the handle stays open until the caller calls close.
 */
package ttt.pay.van;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * The local approval records (SQLite). One instance is one open connection: get it from
 * GlobalPay.Db.getDb and close it when done. Tables:
 * FRINFO the stores, AUTHINFO the VAN answers (REGSRV/REGUD 'Y' once sent to the pay server / to
 * UDID), CDAUTHINFO the approvals of the order screens (SENDED 'Y' once the server has them).
 * Values always go in as parameters.
 */
public class udDbAuth {
	public static final String DB_NAME = "udauth.db";

	/**
	 * Every statement says "if not exists", so running the DDL on each construction keeps existing
	 * tables and data. The insert methods never set REGSRV, REGUD or CRTIME, so these take their
	 * defaults.
	 */
	private static final String[] DDL = {
		"create table if not exists FRINFO (SEQ integer primary key autoincrement, NAME text, BIZID text,"
			+ " CATID text, CEO text, FRNO text, TEL text, ADDR text, PW text, MSG text, UDID text)",
		"create table if not exists AUTHINFO (SEQ integer primary key autoincrement, FRSEQ integer,"
			+ " SUC text, REQTYPE text, CASHTYPE text, VAN text, AUTHNO text, AUTHDATE text, CARDNO text,"
			+ " ISNAME text, ACNAME text, HAL text, TOTAL integer, BIZID text, CATID text, TRKEY text,"
			+ " MSG1 text, MSG2 text, CMT1 text, CMT2 text, HPINFO text, CLERK text,"
			+ " REGSRV text default 'N', REGUD text default 'N', CRTIME text default CURRENT_TIMESTAMP)",
		"create table if not exists CDAUTHINFO (SEQ integer primary key autoincrement, STORESEQ text,"
			+ " ORDSEQ integer, REQTYPE text, AUTHDATE text, AUTHNO text, ISNAME text, CARDNO text,"
			+ " ACNAME text, TRKEY text, VANMSG1 text, VANMSG2 text, CASHTYPE text, CASHCANCEL text,"
			+ " TOTAL integer, RCPTNO text, PAYEDVAN text, SENDED text default 'N',"
			+ " CRTIME text default CURRENT_TIMESTAMP)"
	};

	private SQLiteDatabase mDb;

	public udDbAuth(Context ctx) {
		this(ctx, DB_NAME);
	}

	public udDbAuth(Context ctx, String dbName) {
		// MODE_PRIVATE keeps the file to this app; a missing file is created.
		mDb = ctx.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
		for (String q : DDL)
			mDb.execSQL(q);
	}

	public void close() {
		// Checking isOpen lets close be called more than once.
		if (mDb != null && mDb.isOpen())
			mDb.close();
	}

	/** Runs a statement that returns no rows. */
	public void execute(String sql, Object... args) {
		// A null argument array is swapped for an empty one, because the array form of execSQL
		// does not accept null.
		mDb.execSQL(sql, args != null ? args : new Object[0]);
	}

	/** First column of the first row as int; 0 with no row or a null value. */
	public int qryInt(String sql, String... args) {
		Cursor c = mDb.rawQuery(sql, args);
		try {
			// max() over no rows still returns one row holding NULL; isNull maps that, like a
			// missing row, to 0.
			return c.moveToFirst() && !c.isNull(0) ? c.getInt(0) : 0;
		} finally {
			c.close();
		}
	}

	/** Inserts one row; returns its SEQ. */
	public int insert(String table, ContentValues cv) {
		// insertOrThrow throws SQLException rather than returning -1, so a returned id is always a
		// real row.
		return (int) mDb.insertOrThrow(table, null, cv);
	}

	/** The latest store with this business number and terminal id, or null. */
	public vanFrInfo getBizById(String bizId, String catId) {
		// A null bizId or catId matches rows where that column is null; among duplicates the
		// highest SEQ wins.
		Cursor c = find("FRINFO", new String[] { "BIZID", "CATID" }, bizId, catId);
		try {
			return c.moveToFirst() ? readBiz(c) : null;
		} finally {
			c.close();
		}
	}

	/**
	 * Stores a store, replacing the one with the same business number and terminal id; returns its
	 * SEQ (0 for null).
	 */
	public int insert(vanFrInfo fi) {
		if (fi == null)
			return 0;
		ContentValues cv = new ContentValues();
		cv.put("NAME", fi.mName);
		cv.put("BIZID", fi.mBizId);
		cv.put("CATID", fi.mCatId);
		cv.put("CEO", fi.mCeo);
		cv.put("FRNO", fi.mFrNo);
		cv.put("TEL", fi.mTel);
		cv.put("ADDR", fi.mAddr);
		cv.put("PW", fi.mPw);
		cv.put("MSG", fi.mMsg);
		cv.put("UDID", fi.mUdId);

		int seq = 0;
		// Example: if row SEQ 4 has the same BIZID and CATID, it is updated with every column of
		// fi, nulls included, and 4 is returned.
		Cursor c = find("FRINFO", new String[] { "BIZID", "CATID" }, fi.mBizId, fi.mCatId);
		try {
			if (c.moveToFirst())
				seq = c.getInt(c.getColumnIndexOrThrow("SEQ"));
		} finally {
			c.close();
		}
		if (seq > 0) {
			mDb.update("FRINFO", cv, "SEQ=?", new String[] { String.valueOf(seq) });
			return seq;
		}
		return insert("FRINFO", cv);
	}

	/** Stores a VAN answer with its store; returns the record's SEQ. */
	public int insert(vanResponse vr, vanFrInfo fi) {
		ContentValues cv = new ContentValues();
		// Runs first so FRSEQ holds the store's SEQ. A null fi stores 0, which no autoincrement
		// SEQ equals, so getBiz later falls back to the record's own columns. vr must not be null.
		cv.put("FRSEQ", insert(fi));
		cv.put("SUC", vr.mSuc ? "Y" : "N");
		cv.put("REQTYPE", requestTypeHelper.toDb(vr.mReqType));
		cv.put("CASHTYPE", cashTypeHelper.toDb(vr.mCashType));
		cv.put("VAN", vanTypeHelper.toDb(vr.mVan));
		cv.put("AUTHNO", vr.mAuthNo);
		cv.put("AUTHDATE", vr.mAuthDate);
		cv.put("CARDNO", vr.mCardNo);
		cv.put("ISNAME", vr.mIsName);
		cv.put("ACNAME", vr.mAcName);
		cv.put("HAL", vr.mHal);
		cv.put("TOTAL", vr.mTotal);
		// The response's business number and terminal id win; the store's values only fill a gap.
		cv.put("BIZID", vr.mBizId != null ? vr.mBizId : (fi != null ? fi.mBizId : null));
		cv.put("CATID", vr.mCatId != null ? vr.mCatId : (fi != null ? fi.mCatId : null));
		cv.put("TRKEY", vr.mTrKey);
		cv.put("MSG1", vr.mMsg1);
		cv.put("MSG2", vr.mMsg2);
		cv.put("CMT1", vr.mCmt1);
		cv.put("CMT2", vr.mCmt2);
		cv.put("HPINFO", vr.mHpInfo);
		cv.put("CLERK", vr.mClerk);
		return insert("AUTHINFO", cv);
	}

	/** Marks a record as sent to the pay server. */
	public void regDone(int seq) {
		execute("update AUTHINFO set REGSRV='Y' where SEQ=?", seq);
	}

	/** Marks a record as registered with UDID (Okcheck). */
	public void regUdDone(int seq) {
		execute("update AUTHINFO set REGUD='Y' where SEQ=?", seq);
	}

	/** The VAN answer stored under seq, or null. */
	public vanResponse getAuth(int seq) {
		// Columns are read by name. REGSRV, REGUD and CRTIME are not copied into the response.
		Cursor c = mDb.rawQuery("select * from AUTHINFO where SEQ=?", new String[] { String.valueOf(seq) });
		try {
			if (!c.moveToFirst())
				return null;
			vanResponse vr = new vanResponse();
			vr.mSuc = "Y".equals(str(c, "SUC"));
			vr.mReqType = requestTypeHelper.fromDb(str(c, "REQTYPE"));
			vr.mCashType = cashTypeHelper.fromDb(str(c, "CASHTYPE"));
			vr.mVan = vanTypeHelper.fromDb(str(c, "VAN"));
			vr.mAuthNo = str(c, "AUTHNO");
			vr.mAuthDate = str(c, "AUTHDATE");
			vr.mCardNo = str(c, "CARDNO");
			vr.mIsName = str(c, "ISNAME");
			vr.mAcName = str(c, "ACNAME");
			vr.mHal = str(c, "HAL");
			vr.mTotal = c.getInt(c.getColumnIndexOrThrow("TOTAL"));
			vr.mBizId = str(c, "BIZID");
			vr.mCatId = str(c, "CATID");
			vr.mTrKey = str(c, "TRKEY");
			vr.mMsg1 = str(c, "MSG1");
			vr.mMsg2 = str(c, "MSG2");
			vr.mCmt1 = str(c, "CMT1");
			vr.mCmt2 = str(c, "CMT2");
			vr.mHpInfo = str(c, "HPINFO");
			vr.mClerk = str(c, "CLERK");
			return vr;
		} finally {
			c.close();
		}
	}

	/**
	 * The store of the record stored under seq. A record kept without a store gives one with only
	 * the record's business number and terminal id; no record gives null.
	 */
	public vanFrInfo getBiz(int seq) {
		String[] a = new String[] { String.valueOf(seq) };
		// Inner join: a record whose FRSEQ matches no store gives no row here, which sends the
		// lookup on to the second query.
		Cursor c = mDb.rawQuery("select F.* from AUTHINFO A join FRINFO F on F.SEQ=A.FRSEQ where A.SEQ=?", a);
		try {
			if (c.moveToFirst())
				return readBiz(c);
		} finally {
			c.close();
		}
		c = mDb.rawQuery("select BIZID, CATID from AUTHINFO where SEQ=?", a);
		try {
			if (!c.moveToFirst())
				return null;
			vanFrInfo fi = new vanFrInfo();
			fi.mBizId = c.getString(0);
			fi.mCatId = c.getString(1);
			return fi;
		} finally {
			c.close();
		}
	}

	// latest row whose columns equal vals (null matches null)
	private Cursor find(String table, String[] cols, String... vals) {
		// Example: cols BIZID, CATID with vals "123", null build "BIZID=? and CATID is null" with
		// args ["123"]. In SQL "=?" bound to null matches nothing, hence the is null form. vals
		// needs at least as many entries as cols.
		StringBuilder w = new StringBuilder();
		ArrayList<String> a = new ArrayList<String>();
		for (int i = 0; i < cols.length; i++) {
			if (w.length() > 0)
				w.append(" and ");
			if (vals[i] == null) {
				w.append(cols[i]).append(" is null");
			} else {
				w.append(cols[i]).append("=?");
				a.add(vals[i]);
			}
		}
		return mDb.query(table, null, w.toString(), a.toArray(new String[a.size()]), null, null, "SEQ desc", "1");
	}

	private static vanFrInfo readBiz(Cursor c) {
		// Reads by column name, so it works both on a plain FRINFO row and on the F.* columns of
		// getBiz's join.
		vanFrInfo fi = new vanFrInfo(str(c, "NAME"), str(c, "BIZID"), str(c, "CATID"), str(c, "CEO"),
				str(c, "FRNO"), str(c, "TEL"), str(c, "ADDR"), str(c, "PW"));
		fi.mMsg = str(c, "MSG");
		fi.mUdId = str(c, "UDID");
		return fi;
	}

	private static String str(Cursor c, String col) {
		// getColumnIndexOrThrow throws IllegalArgumentException when the cursor lacks the column.
		return c.getString(c.getColumnIndexOrThrow(col));
	}
}
