/*
 * Holds the static state the pay screens share and a few helpers around it. Db.getDb opens the
 * approval DB and, as a side effect, records the application context that getUdInfo needs to read
 * FRINFO. getUdInfo therefore only finds kept stores after some code has opened the DB once.
 * JtnVan reads VanHost and VanPort on each send. The Util helpers read and write whole files as
 * UTF-8 and format amounts.
 */
package ttt.pay.isp2;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.DecimalFormat;

import nn.util.logUtil;

import ttt.pay.isp1.ReaderHelper;
import ttt.pay.isp1.cardReader;
import ttt.pay.isp1.wTpayConfig;
import ttt.pay.van.udDbAuth;
import ttt.pay.van.vanFrInfo;

/**
 * State shared by the pay screens: the reader type and the one reader helper, the pay settings
 * (tpay.xml), the VAN address, the local approval DB and small file/money helpers.
 */
public class GlobalPay {
	private static final String TAG = "GlobalPay";

	/** Reader type; the pay screens copy it from the options before they start the reader. */
	public static cardReader mReaderType = cardReader.none;
	/** The reader helper of the pay screen that is open. */
	public static ReaderHelper RH = null;
	/** Pay settings read by Main from the asset tpay.xml. */
	public static wTpayConfig TpayCfg = null;

	/**
	 * Address of the VAN host JtnVan sends to: system properties ttt.pay.van.host and
	 * ttt.pay.van.port, this machine by default.
	 */
	public static String VanHost = System.getProperty("ttt.pay.van.host", "127.0.0.1");
	/**
	 * Integer.getInteger falls back to the default when the property is missing or is not a
	 * number.
	 */
	public static int VanPort = Integer.getInteger("ttt.pay.van.port", 18590);

	/** Application context, kept by Db.getDb for lookups that have no context of their own. */
	private static Context sAppCtx = null;

	/**
	 * The card merchant (UDID seller account) of a terminal id: the latest store kept in the local
	 * DB under that terminal id; a store with only the terminal id when none is kept.
	 */
	public static vanFrInfo getUdInfo(String catId) {
		vanFrInfo fi = null;
		// sAppCtx is set only by Db.getDb; until then the lookup is skipped and the bare store is
		// returned.
		Context ctx = sAppCtx;
		if (ctx != null && catId != null) {
			SQLiteDatabase db = null;
			Cursor c = null;
			try {
				// a DB without the table yet (nothing kept so far) ends in the catch below
				db = ctx.openOrCreateDatabase(udDbAuth.DB_NAME, Context.MODE_PRIVATE, null);
				// Newest row of that terminal id: rows with SEQ 3 and 7 give 7.
				c = db.rawQuery("select NAME, BIZID, CATID, CEO, FRNO, TEL, ADDR, PW, MSG, UDID from FRINFO"
						+ " where CATID=? order by SEQ desc limit 1", new String[] { catId });
				if (c.moveToFirst()) {
					// The first eight columns go to the constructor in select order; MSG and UDID
					// are set after it.
					fi = new vanFrInfo(c.getString(0), c.getString(1), c.getString(2), c.getString(3),
							c.getString(4), c.getString(5), c.getString(6), c.getString(7));
					fi.mMsg = c.getString(8);
					fi.mUdId = c.getString(9);
				}
			} catch (Exception e) {
				Log.e(TAG, "getUdInfo", e);
				logUtil.w(e);
			} finally {
				if (c != null) c.close();
				if (db != null && db.isOpen()) db.close();
			}
		}
		// An empty result, a failure, a null context or a null catId all end here, so callers
		// never get null.
		if (fi == null) {
			fi = new vanFrInfo();
			fi.mCatId = catId;
		}
		return fi;
	}

	/**
	 * The local approval DB (udDbAuth, file udDbAuth.DB_NAME).
	 */
	public static class Db {
		/**
		 * Opens the DB; the caller closes it. Null when it cannot be opened.
		 */
		public static udDbAuth getDb(Context ctx) {
			if (ctx == null) return null;
			// Prefers the application context, which outlives any screen, both for the DB and for
			// sAppCtx.
			Context app = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
			// Set before the open, so getUdInfo has a context even when this open throws.
			sAppCtx = app;
			try {
				return new udDbAuth(app);
			} catch (Exception e) {
				Log.e(TAG, "getDb", e);
				logUtil.w(e);
				return null;
			}
		}
	}

	public static class Util {
		/**
		 * Writes text to the file at path (replacing it); false when it cannot be written.
		 */
		public static boolean saveUserFile(Context ctx, String path, String data) {
			FileOutputStream os = null;
			try {
				File f = new File(path);
				// Missing parent directories are made first; if mkdirs fails, the open below
				// throws and false is returned.
				if (f.getParentFile() != null && !f.getParentFile().exists()) f.getParentFile().mkdirs();
				// append false truncates an existing file; null data writes an empty file.
				os = new FileOutputStream(f, false);
				os.write((data != null ? data : "").getBytes("UTF-8"));
				os.flush();
				return true;
			} catch (Exception e) {
				Log.e(TAG, "saveUserFile", e);
				logUtil.w(e);
				return false;
			} finally {
				if (os != null) try { os.close(); } catch (Exception e) { }
			}
		}

		/**
		 * Text of the file at path; null when there is no such file or it cannot be read.
		 */
		public static String readUserFile(Context ctx, String path) {
			File f = new File(path);
			// A missing file gives null without logging, unlike a read error.
			if (!f.exists()) return null;
			FileInputStream is = null;
			try {
				is = new FileInputStream(f);
				ByteArrayOutputStream bo = new ByteArrayOutputStream();
				// Chunks go into one buffer and are decoded once, so a UTF-8 character split
				// across two 1 KB reads is not broken.
				byte[] buf = new byte[1024];
				int n;
				while ((n = is.read(buf)) > 0) bo.write(buf, 0, n);
				return new String(bo.toByteArray(), "UTF-8");
			} catch (Exception e) {
				Log.e(TAG, "readUserFile", e);
				logUtil.w(e);
				return null;
			} finally {
				if (is != null) try { is.close(); } catch (Exception e) { }
			}
		}

		/** Amount with thousands separators: 15000 gives "15,000". */
		public static String toMoney(int money) {
			// The pattern groups by three and always shows at least one digit: 0 gives "0", -1500
			// gives "-1,500".
			return new DecimalFormat("#,##0").format(money);
		}
	}
}
