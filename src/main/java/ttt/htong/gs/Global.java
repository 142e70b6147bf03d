/*
 * Holds the process-wide state that screens and the data service read: the login, the office's
 * settings and rules, the three order lists with their edit history, and helpers for server time,
 * money text, files and device ids. Replies come in through Login.procInfo, CrCfg.applyConfig and
 * Data.updateEdit, and list adapters read the results back through Data and List. Time checks use
 * util, which shifts the local clock by Login.TimeDiff, so they only give server-relative answers
 * after procInfo has run. The file helpers get the cipher from cipher(), which makes it when init
 * has not.
 */
package ttt.htong.gs;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Message;
import android.os.Messenger;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import nn.com.cdReaderType;
import nn.com.ofcStateItem;
import nn.com.storeInf;
import nn.srv.Ord;
import nn.srv.nnData;
import nn.srv.nnLoc;
import nn.srv.nrCallEdit;
import nn.srv.nrCfg;
import nn.srv.nrLogin;
import nn.util.custom.htVerType;
import nn.util.encoder;
import nn.util.logUtil;

import ttt.bestcall.gs.R;
import ttt.htong.gps.GpsTest;
import ttt.htong.gs.pref.prefInfo;
import ttt.htong.service.GsDataService;

/**
 * Shared state of the app: the login, the order lists, the office's settings and rules, the
 * user's preferences, and small helpers. Screens and the data service run in one process and
 * share these statics.
 */
public class Global {
	/** Rider's balance (won); the title turns red below MinRemain. */
	public static long Remain = 0;
	public static long MinRemain = 10000;
	/** Icon of the app's dialogs. */
	public static int AppIcon = android.R.drawable.sym_def_app_icon;
	/** Test mode (login screen's hidden switch): simulated GPS, payment state toggle. */
	public static boolean TestMode = false;
	/** Set once the login screen has started in this process. */
	public static boolean IsStart = false;
	public static String appName = "";
	/** Key of the text cipher shared with the server (nrCon check, saved login). */
	public static String encKey = "nnGsEncKey_0001!";
	/**
	 * Made from encKey by init or cipher(). Both are static synchronized on Global, so two threads
	 * cannot each make their own instance.
	 */
	public static encoder enc = null;
	/** User preferences; saved as XML text in files/prefinfo. */
	public static prefInfo pref = new prefInfo();
	public static GpsTest Gps = new GpsTest();
	/** Last position reported to the server. */
	public static nnLoc MyLastPos = null;

	/**
	 * Fills the values that come from the app's resources. Safe to call more than once.
	 */
	public static synchronized void init(Context ctx) {
		if (ctx == null)
			return;
		// Resource strings are read through the application context, falling back to ctx itself
		// when getApplicationContext returns null.
		Context app = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
		try {
			String name = app.getString(R.string.app_name);
			if (name != null) {
				Config.Name = name;
				// Config.Name always takes the resource name, but appName takes it only while
				// still empty, so a value set before init is kept.
				if (appName == null || appName.length() == 0)
					appName = name;
			}
		} catch (Exception e) {
			Log.e("Global.init", "app_name", e);
		}
		// Each resource read has its own try, so a missing app_name still lets app_cmdr and the
		// cipher be set up.
		try {
			String cmdr = app.getString(R.string.app_cmdr);
			if (cmdr != null)
				Login.Cmdr = cmdr;
		} catch (Exception e) {
			Log.e("Global.init", "app_cmdr", e);
		}
		if (enc == null)
			enc = new encoder(encKey);
	}

	/** The cipher, made on first use when the login screen has not made it yet. */
	private static synchronized encoder cipher() {
		if (enc == null)
			enc = new encoder(encKey);
		return enc;
	}

	/**
	 * The logged-in rider.
	 */
	public static class Login {
		public static String User = null;
		public static String Pw = null;
		public static String Hp = null;
		public static String Name = null;
		public static String OfcSeq = null;
		/** Call center's short name (app_cmdr), marks payment comments. */
		public static String Cmdr = "";
		public static volatile boolean IsLogin = false;
		/** The server ended this login; no reconnect. */
		public static volatile boolean ForceLogout = false;
		/** Local clock minus server clock, in seconds. */
		public static int TimeDiff = 0;

		/**
		 * Takes the rider's data from a successful login reply.
		 */
		public static void procInfo(nrLogin l) {
			if (l == null)
				return;
			Name = l.Name;
			Hp = l.Hp;
			OfcSeq = l.OfcSeq;
			IsLogin = true;
			// A fresh login clears ForceLogout, lifting an end that the server sent to an earlier
			// session.
			ForceLogout = false;
			Date srv = util.parse(l.Time);
			// Local minus server, in whole seconds. For example, local 12:00:05 against server
			// 12:00:00 gives 5, and util.srvNow then subtracts 5000 ms. An unparsable server time
			// resets this to 0, which treats the clocks as equal.
			TimeDiff = srv != null ? (int)((System.currentTimeMillis() - srv.getTime()) / 1000) : 0;
		}

		/**
		 * "idName=user&pwName=pw" for the web pages; values URL-encoded when encode is set.
		 */
		public static String getQueryString(String idName, String pwName, boolean encode) {
			// Null credentials become empty values. For example, with User "a b", Pw null and
			// encode set, the result is idName=a+b&pwName= because URLEncoder turns the space into
			// +.
			return idName + "=" + value(User, encode) + "&" + pwName + "=" + value(Pw, encode);
		}

		private static String value(String v, boolean encode) {
			if (v == null)
				return "";
			if (!encode)
				return v;
			try {
				return URLEncoder.encode(v, "UTF-8");
			} catch (Exception e) {
				// If encoding fails, the raw value is used instead of dropping the parameter.
				return v;
			}
		}
	}

	/**
	 * Build settings of the connection.
	 */
	public static class Config {
		/** Which way the connection's messages are encrypted. */
		public enum encType { none, requestEnc, responseEnc, both }

		public static String Name = "";
		public static encType EncMode = encType.none;

		/** 16 bytes made from encKey (zero padded), or null without a key. */
		public static byte[] getEncKey() {
			if (encKey == null)
				return null;
			// The key text's UTF-8 bytes are cut or zero-padded to 16 bytes. A 10-byte key fills
			// k[0..9] and leaves the rest 0; a 20-byte key keeps only its first 16 bytes.
			byte[] k = new byte[16];
			try {
				byte[] b = encKey.getBytes("UTF-8");
				System.arraycopy(b, 0, k, 0, Math.min(b.length, k.length));
			} catch (Exception e) {
				return null;
			}
			return k;
		}
	}

	/**
	 * Addresses of the web pages.
	 */
	public static class cfgData {
		public static class wvData {
			public static String NoticeView = "http://web.example/gs/notice";
			public static String SalaryView = "http://web.example/gs/salary";
			/** Followed by "l?..." (list) or "view?..." (one entry). */
			public static String UpdateView = "http://web.example/gs/update/";
			public static String ChatView = "http://web.example/gs/chat";
		}
	}

	/**
	 * The rider's settings from the office (nrCfg).
	 */
	public static class CrCfg {
		public static htVerType Version = htVerType.v1;
		public static cdReaderType CdType = cdReaderType.none;
		public static String CmdrPrefix = null;
		public static boolean DebugLog = false;
		public static boolean NoFling = false;
		public static int ShareDay = 0;
		public static boolean HideSharePx = false;
		public static boolean AllAs = false;
		public static boolean AsAlarmInDelay = false;
		public static boolean SeeMode = false;
		public static int SeeRelease = 0;
		public static int PackWait = 0;
		public static boolean GpsForce = false;
		public static boolean Dunchon = false;
		public static boolean ShowTimePickup = false;
		public static boolean ShowStoreList = false;
		public static boolean ShowOfcState = false;
		public static boolean PickupNoAsk = false;
		public static boolean HideStore = false;
		public static boolean HideGsStat = false;
		public static boolean HideButton = false;
		public static boolean CancelDone = false;
		public static boolean GSREMAIN_TOT = false;

		/**
		 * Call penalties: new calls show (and ring) only after a delay, and only a few at once.
		 */
		public static class Penalty {
			/** Seconds a new call stays hidden after it was registered, 0 for none. */
			public static int CallDelay = 0;
			/** The same for calls of partner offices. */
			public static int PtCallDelay = 0;
			/**
			 * Private so that only applyConfig, from the enclosing class, sets it; readers use
			 * getCallShow.
			 */
			private static int CallShow = 0;

			/** Most new calls shown at once, 0 for no limit. */
			public static int getCallShow() {
				return CallShow;
			}

			public static boolean hasDelay() {
				return CallDelay > 0 || PtCallDelay > 0;
			}
		}

		/**
		 * Least time between two takes by fling, and a short guard against the tap that a fling
		 * can leave behind.
		 */
		public static class FlingDelay {
			private static final long TAP_GUARD = 500;
			private static int Seconds = 0;
			private static long mLastTake = 0;

			/**
			 * click: a tap (opens a call); blocked only right after a take. Otherwise a take by
			 * fling: blocked, with a toast, until the configured time after the last take has
			 * passed; a take that passes starts the time again.
			 */
			public static synchronized boolean check(Context ctx, boolean click) {
				long now = SystemClock.elapsedRealtime();
				// With no take yet, the time since the last take counts as endless, so the first
				// tap and the first fling always pass.
				long since = mLastTake > 0 ? now - mLastTake : Long.MAX_VALUE;
				if (click)
					return since >= TAP_GUARD;

				// A fling always waits at least the tap guard, even when Seconds is 0. In that
				// case it is blocked silently for 500 ms, because the toast needs Seconds above 0.
				long wait = Math.max(TAP_GUARD, Seconds * 1000L);
				if (since < wait) {
					if (ctx != null && Seconds > 0) {
						// Seconds left, rounded up. For example, with Seconds 3 and the last take
						// 1200 ms ago, the wait is 3000 ms, 1800 ms remain, and (1800+999)/1000
						// gives 2.
						long left = (wait - since + 999) / 1000;
						Toast.makeText(ctx, left + "초 후에 다시 밀어잡기 할 수 있습니다.", Toast.LENGTH_SHORT).show();
					}
					return false;
				}
				// Only a fling that passes restarts the clock; taps never move it. elapsedRealtime
				// is not changed when the user sets the wall clock.
				mLastTake = now;
				return true;
			}
		}

		/**
		 * Takes the office's settings from a config reply.
		 */
		public static void applyConfig(nrCfg c) {
			if (c == null)
				return;
			// Null enum values fall back to v1 and none. Every other field is copied as sent, so
			// each reply replaces all settings, zeros and false included.
			Version = c.Version != null ? c.Version : htVerType.v1;
			CdType = c.CdType != null ? c.CdType : cdReaderType.none;
			CmdrPrefix = c.CmdrPrefix;
			DebugLog = c.DebugLog;
			Penalty.CallDelay = c.CallDelay;
			Penalty.PtCallDelay = c.PtCallDelay;
			Penalty.CallShow = c.CallShow;
			FlingDelay.Seconds = c.FlingDelay;
			NoFling = c.NoFling;
			ShareDay = c.ShareDay;
			HideSharePx = c.HideSharePx;
			AllAs = c.AllAs;
			AsAlarmInDelay = c.AsAlarmInDelay;
			SeeMode = c.SeeMode;
			SeeRelease = c.SeeRelease;
			PackWait = c.PackWait;
			GpsForce = c.GpsForce;
			Dunchon = c.Dunchon;
			ShowTimePickup = c.ShowTimePickup;
			ShowStoreList = c.ShowStoreList;
			ShowOfcState = c.ShowOfcState;
			PickupNoAsk = c.PickupNoAsk;
			HideStore = c.HideStore;
			HideGsStat = c.HideGsStat;
			HideButton = c.HideButton;
			CancelDone = c.CancelDone;
			GSREMAIN_TOT = c.GSREMAIN_TOT;
		}
	}

	/**
	 * The office's rules on cancelling and taking calls, and its state reports.
	 */
	public static class OfcCfg {
		/** Seconds after the assignment within which the rider may cancel it; 0 for any time,
		 *  below 0 for never. */
		public static int CancelTime = 0;
		/** Seconds after a cancel before the rider may take a call again; 0 for none. */
		public static int CcAsTime = 0;
		/** No notification for new calls (the sound still plays). */
		public static boolean HideNotiNewCall = false;
		/** Time (System.currentTimeMillis) of the rider's last assignment cancel; saved by Main. */
		public static long mLastCancelTime = 0;
		/** The office's state reports (nrOfcState). */
		public static java.util.List<ofcStateItem> mOfcState = null;

		// the order whose cancel was sent and not yet confirmed
		private static int mPendingCancel = 0;

		public static boolean canCancel(Ord o) {
			// A negative CancelTime blocks every cancel, and 0 allows any. Otherwise the seconds
			// since ASTIME on the server clock must be at most CancelTime: with 60, a call
			// assigned 45 s ago can be cancelled and one assigned 61 s ago cannot. A missing or
			// unparsable ASTIME allows the cancel.
			if (o == null || CancelTime < 0)
				return false;
			if (CancelTime == 0)
				return true;
			Date as = util.parse(o.ASTIME);
			if (as == null)
				return true;
			return util.timeDiff(o.ASTIME) <= CancelTime;
		}

		/** The rider sent a cancel: the wait before the next take starts now. */
		public static void tryCancel(Ord o) {
			// The wait starts at the request itself, so canAssignAfter blocks takes even before
			// the server answers. The stored nSEQ lets cancelResponse restart the wait only for
			// this rider's own cancel.
			mLastCancelTime = System.currentTimeMillis();
			mPendingCancel = o != null ? o.nSEQ : 0;
		}

		/** The server cancelled the assignment of o; a cancel this rider sent starts the wait again. */
		public static void cancelResponse(Ord o) {
			// A server cancel of another order, or one that arrives when nothing is pending,
			// leaves the wait alone. Because nSEQ 0 stands for nothing pending, it can never
			// match.
			if (o != null && mPendingCancel != 0 && o.nSEQ == mPendingCancel) {
				mLastCancelTime = System.currentTimeMillis();
				mPendingCancel = 0;
			}
		}

		public static boolean canAssign() {
			return canAssignAfter() <= 0;
		}

		/** Seconds left before the rider may take a call, 0 when he may. */
		public static int canAssignAfter() {
			// With no cancel wait configured or no cancel recorded, the rider may take calls at
			// once.
			if (CcAsTime <= 0 || mLastCancelTime <= 0)
				return 0;
			// Milliseconds still to wait, rounded up to seconds on return. For example, with
			// CcAsTime 30 and a cancel 12.3 s ago, 17700 ms remain and (17700+999)/1000 gives 18,
			// so the result never reads 0 while a take is still blocked.
			long left = mLastCancelTime + CcAsTime * 1000L - System.currentTimeMillis();
			if (left <= 0)
				return 0;
			// a clock set back far: no wait longer than CcAsTime
			return (int)Math.min(CcAsTime, (left + 999) / 1000);
		}

		/**
		 * When a rider can be expected at the store for a call registered at reg: reg plus the
		 * minutes of the newest state report that gives them (reg itself without one).
		 */
		public static String calcWillTime(String reg) {
			int min = 0;
			// A local copy, so a reply that replaces mOfcState during the loop does not swap the
			// list under it.
			java.util.List<ofcStateItem> st = mOfcState;
			if (st != null) {
				String newest = null;
				for (int i = 0; i < st.size(); i++) {
					ofcStateItem s = st.get(i);
					if (s == null || s.mGsArrive <= 0)
						continue;
					// Keeps the report with the latest mReg among those that give positive
					// minutes; >= lets a later entry with an equal time win. For example, reports
					// (10:00, 20) and (10:05, 15) give 15 minutes.
					if (newest == null || util.timeCompare(s.mReg, newest) >= 0) {
						newest = s.mReg != null ? s.mReg : "";
						min = s.mGsArrive;
					}
				}
			}
			// Minutes become seconds for timeAdd. For example, 15 minutes adds 900 s to reg, and a
			// reg that does not parse comes back unchanged.
			return min > 0 ? util.timeAdd(reg, min * 60) : reg;
		}
	}

	/**
	 * The order lists of the main screen and the data kept with them. Changed on the UI thread.
	 */
	public static class Data {
		/** New calls, with the office state rows (nSEQ -1) among them. */
		public static ArrayList<Ord> mOrderSeq = new ArrayList<Ord>();
		/** The rider's calls. */
		public static ArrayList<Ord> mMySeq = new ArrayList<Ord>();
		/** Done calls. */
		public static ArrayList<Ord> mDoneSeq = new ArrayList<Ord>();
		/** Result of the lookup tab. */
		public static ArrayList<Ord> mLookupData = new ArrayList<Ord>();
		public static java.util.List<storeInf> mStoreList = null;
		/** Edits of calls, newest last. */
		public static ArrayList<EditPair> mEditHistory = new ArrayList<EditPair>();
		/** Hours after which an assigned call counts as overdue. */
		public static int AssignFire = 1;

		/** Where updateEdit found the edited calls. */
		public static class findInfo {
			public boolean isNew = false;
			public boolean isAssign = false;
			public boolean isComplete = false;
		}

		private static ArrayList<Ord> list(listType type) {
			switch (type) {
			case newOrd:
				return mOrderSeq;
			case delivery:
				return mMySeq;
			case complete:
				return mDoneSeq;
			default:
				// Any other listType has no list here, so get returns null for it.
				return null;
			}
		}

		/** The row at index of a list, or null. */
		public static Ord get(listType type, int index) {
			ArrayList<Ord> l = list(type);
			try {
				// An unknown type or an out-of-range index returns null instead of throwing.
				return l != null && index >= 0 && index < l.size() ? l.get(index) : null;
			} catch (IndexOutOfBoundsException e) {
				return null;
			}
		}

		/**
		 * Linear scan by nSEQ that returns the first match. It reads through the catching get, so
		 * an index that has gone out of range ends as null.
		 */
		private static Ord find(ArrayList<Ord> l, int seq) {
			for (int i = 0; i < l.size(); i++) {
				Ord o = get(l, i);
				if (o != null && o.nSEQ == seq)
					return o;
			}
			return null;
		}

		private static Ord get(ArrayList<Ord> l, int i) {
			try {
				return l.get(i);
			} catch (IndexOutOfBoundsException e) {
				return null;
			}
		}

		/** A call of the new, the rider's or the done list (searched in that order), or null. */
		public static Ord getOrd(int seq) {
			// The search order means a call present in several lists is returned from the new list
			// first.
			Ord o = find(mOrderSeq, seq);
			if (o == null)
				o = find(mMySeq, seq);
			if (o == null)
				o = find(mDoneSeq, seq);
			return o;
		}

		public static Ord getLookup(int seq) {
			return find(mLookupData, seq);
		}

		/** The store whose code is id, or null. */
		public static storeInf getStore(String id) {
			java.util.List<storeInf> l = mStoreList;
			if (id == null || l == null)
				return null;
			for (int i = 0; i < l.size(); i++) {
				storeInf s = l.get(i);
				if (s != null && id.equals(s.mId))
					return s;
			}
			return null;
		}

		private static boolean doneOnTop() {
			String a = pref.CompleteAlign;
			// The preference is matched case-insensitively against three words. Null or any other
			// value puts done calls at the bottom.
			return a != null && ("TOP".equalsIgnoreCase(a) || "START".equalsIgnoreCase(a) || "BEGIN".equalsIgnoreCase(a));
		}

		/** Adds a done call (once), at the top or the bottom as the user chose. */
		public static void addDone(Ord o) {
			// Calls whose nSEQ is already in the done list are ignored, so a repeated done reply
			// never doubles a row.
			if (o == null || find(mDoneSeq, o.nSEQ) != null)
				return;
			if (doneOnTop())
				mDoneSeq.add(0, o);
			else
				mDoneSeq.add(o);
		}

		public static void addDone(Ord[] ords) {
			if (ords == null)
				return;
			for (Ord o : ords)
				addDone(o);
		}

		/** A cancelled done: the call goes back from the done list to the rider's list. */
		public static boolean moveDone2Assign(int seq) {
			Ord o = find(mDoneSeq, seq);
			if (o == null)
				return false;
			mDoneSeq.remove(o);
			// DONETIME is cleared before the call goes back to the rider's list. The result is
			// true even when the call was already in mMySeq and is not added again.
			o.DONETIME = null;
			if (find(mMySeq, seq) == null)
				mMySeq.add(o);
			return true;
		}

		private static boolean isPartner(Ord o) {
			// A call is a partner's when its office differs from the rider's. Before login OfcSeq
			// is null, so no call counts as a partner's.
			return Login.OfcSeq != null && !Login.OfcSeq.equals(o.mOfcSeq);
		}

		/** Penalty delays and preemption by another rider (SeeMode). */
		private static boolean passesDelay(Ord o) {
			int elapsed = util.srvTimeDiff(o);
			// The own-office delay applies to every call, partner calls included. The partner
			// delay adds to it. For example, with CallDelay 30 and PtCallDelay 60, an own call 40
			// s old passes and a partner call of the same age stays hidden.
			if (CrCfg.Penalty.CallDelay > 0 && elapsed < CrCfg.Penalty.CallDelay)
				return false;
			if (CrCfg.Penalty.PtCallDelay > 0 && isPartner(o) && elapsed < CrCfg.Penalty.PtCallDelay)
				return false;
			if (CrCfg.SeeMode && o.mSeeGs > 0) {
				// held by another rider for SeeRelease seconds from his preemption
				if (CrCfg.SeeRelease <= 0 || util.parse(o.mSeeTime) == null)
					return false;
				if (util.timeDiff(o.mSeeTime) < CrCfg.SeeRelease)
					return false;
			}
			return true;
		}

		/**
		 * Whether the new list's row at position is shown: state rows always; calls after their
		 * penalty delay, when no other rider holds them, and within the most calls shown at once.
		 */
		public static boolean isNewOrdShowable(int position) {
			Ord o = get(listType.newOrd, position);
			if (o == null)
				return false;
			// State rows skip the delays and the cap, and they are not counted toward it.
			if (o.nSEQ < 0)
				return true;
			if (!passesDelay(o))
				return false;
			int callShow = CrCfg.Penalty.getCallShow();
			if (callShow > 0) {
				int shown = 0;
				// Counts earlier calls that pass the delays, ignoring the cap, so the cap keeps
				// the first CallShow eligible calls in list order. For example, with CallShow 2
				// and calls A, B, C all past their delay, C sees 2 before it and is hidden.
				// Because of this inner loop, the count helpers below take time quadratic in the
				// list's length.
				for (int i = 0; i < position; i++) {
					Ord p = get(mOrderSeq, i);
					// nSEQ > 0 leaves out state rows, and also any row with nSEQ 0.
					if (p != null && p.nSEQ > 0 && passesDelay(p))
						shown++;
				}
				if (shown >= callShow)
					return false;
			}
			return true;
		}

		/** Calls of the new list that are shown now. */
		public static int getActiveNewOrdCount() {
			int n = 0;
			for (int i = 0; i < mOrderSeq.size(); i++) {
				Ord o = get(mOrderSeq, i);
				if (o != null && o.nSEQ > 0 && isNewOrdShowable(i))
					n++;
			}
			return n;
		}

		/** Calls of the new list, without the state rows. */
		public static int realNewOrdCount() {
			int n = 0;
			for (int i = 0; i < mOrderSeq.size(); i++) {
				Ord o = get(mOrderSeq, i);
				if (o != null && o.nSEQ > 0)
					n++;
			}
			return n;
		}

		/** Whether a call of the new list is hidden now. */
		public static boolean hasHidenNewOrd() {
			for (int i = 0; i < mOrderSeq.size(); i++) {
				Ord o = get(mOrderSeq, i);
				// A call can be hidden by a penalty delay, a preemption or the cap.
				if (o != null && o.nSEQ > 0 && !isNewOrdShowable(i))
					return true;
			}
			return false;
		}

		/** Calls of partner offices in the new list. */
		public static int myShareCount() {
			int n = 0;
			for (int i = 0; i < mOrderSeq.size(); i++) {
				Ord o = get(mOrderSeq, i);
				if (o != null && o.nSEQ > 0 && isPartner(o))
					n++;
			}
			return n;
		}

		/** Cooking time of a call in seconds: the minutes in its CNT ("15", "15분"), 0 without. */
		public static int wantTime(String cnt) {
			if (cnt == null)
				return 0;
			StringBuilder sb = new StringBuilder();
			// Takes only the first run of digits. For example, "15" and "15min" give 900 s, and
			// "about 10-15" gives 10, so 600 s.
			for (int i = 0; i < cnt.length(); i++) {
				char c = cnt.charAt(i);
				if (c >= '0' && c <= '9')
					sb.append(c);
				else if (sb.length() > 0)
					break;
			}
			return sb.length() > 0 ? util.toInt(sb.toString()) * 60 : 0;
		}

		/** Cooking time as text: "15분" for a number, else CNT itself. */
		public static String wantTimeString(String cnt) {
			if (cnt == null)
				return "";
			String t = cnt.trim();
			int sec = wantTime(t);
			// Only text that is all digits is reworded; "0" stays "0" because its seconds are 0.
			if (sec > 0 && t.matches("\\d+"))
				return (sec / 60) + "분";
			return t;
		}

		// the values an edit can change, as they are now
		private static Ord snapshot(Ord o) {
			// A new Ord, so the later applyEdit on the held call cannot change the before-state
			// kept in the history.
			Ord s = new Ord();
			s.nSEQ = o.nSEQ;
			s.SEQ = o.SEQ;
			s.REG = o.REG;
			s.FROM = o.FROM;
			s.TO = o.TO;
			s.CNT = o.CNT;
			s.PRICE = o.PRICE;
			s.PAY = o.PAY;
			s.CARD = o.CARD;
			s.mOnPay = o.mOnPay;
			s.PACK = o.PACK;
			s.MSG = o.MSG;
			return s;
		}

		private static void applyEdit(Ord to, Ord from) {
			// Copies into the held object itself, so every list that holds that object shows the
			// edit. nSEQ, REG and FROM are never changed.
			to.TO = from.TO;
			to.CNT = from.CNT;
			to.PRICE = from.PRICE;
			to.PAY = from.PAY;
			to.CARD = from.CARD;
			to.mOnPay = from.mOnPay;
			to.PACK = from.PACK;
			to.MSG = from.MSG;
		}

		/** The newest edit of a call, or null. */
		static EditPair findEdit(int seq) {
			// Scans from the end so the newest pair wins; updateEdit already keeps at most one
			// pair per nSEQ.
			for (int i = mEditHistory.size() - 1; i >= 0; i--) {
				EditPair p = mEditHistory.get(i);
				if (p != null && p.mLast != null && p.mLast.nSEQ == seq)
					return p;
			}
			return null;
		}

		/**
		 * Keeps the edits of a call-edit reply (a list reply replaces the history) and puts the new
		 * values into the calls held in the lists.
		 */
		public static findInfo updateEdit(nrCallEdit e) {
			findInfo fi = new findInfo();
			if (e == null || e.mLast == null)
				return fi;
			// A list reply carries the full set of edits, so the history is rebuilt. A single edit
			// is merged into the history instead.
			if (e.mIsList)
				mEditHistory.clear();

			java.util.List<Ord> last = e.mLast;
			java.util.List<Ord> prev = e.mPrev;
			for (int i = 0; i < last.size(); i++) {
				Ord l = last.get(i);
				if (l == null)
					continue;
				// Before-states are paired with mLast by index; a missing or short mPrev gives
				// null.
				Ord p = prev != null && i < prev.size() ? prev.get(i) : null;

				Ord held;
				boolean found = false;
				// Each flag is set for every list holding the call. held prefers the new list,
				// then the rider's list, then the done list.
				if ((held = find(mOrderSeq, l.nSEQ)) != null) {
					fi.isNew = true;
					found = true;
				}
				Ord my = find(mMySeq, l.nSEQ);
				if (my != null) {
					fi.isAssign = true;
					if (!found) held = my;
					found = true;
				}
				Ord done = find(mDoneSeq, l.nSEQ);
				if (done != null) {
					fi.isComplete = true;
					if (!found) held = done;
				}
				// Without a server before-state, the held call's values stand in. This must happen
				// before the applyEdit loop below, which overwrites them.
				if (p == null && held != null)
					p = snapshot(held);

				// A call with no before-state that is held in no list leaves no history entry.
				if (p != null) {
					// Older pairs of the same call are removed so the history holds one pair per
					// call. The loop runs backwards so each removal does not shift indexes still
					// to be visited.
					for (int h = mEditHistory.size() - 1; h >= 0; h--) {
						EditPair ep = mEditHistory.get(h);
						if (ep != null && ep.mLast != null && ep.mLast.nSEQ == l.nSEQ)
							mEditHistory.remove(h);
					}
					mEditHistory.add(new EditPair(p, l));
				}

				// Each list's copy gets the new values, not only held. If one object sits in two
				// lists, copying it twice gives the same result.
				for (Ord o : new Ord[] { find(mOrderSeq, l.nSEQ), my, done }) {
					if (o != null)
						applyEdit(o, l);
				}
			}
			return fi;
		}
	}

	/**
	 * Colours of the new list's cells.
	 */
	public static class List {
		/** Destination cell: the pack colour for packed calls. */
		public static int packBack(Ord o) {
			return o != null && o.PACK ? pref.packColor : Color.TRANSPARENT;
		}

		/** Store cell: a call changed between cash and card, or a card call. */
		public static int storeBack(Ord o) {
			if (o == null)
				return Color.TRANSPARENT;
			EditPair p = Data.findEdit(o.nSEQ);
			// A switch between cash and card colours the cell by the new kind. Otherwise card
			// calls get cardColor and cash calls stay clear. For example, a before-state CARD
			// false with a current CARD true gives toCardColor.
			if (p != null && p.mPrev != null && p.mPrev.CARD != o.CARD)
				return o.CARD ? pref.toCardColor : pref.toCashColor;
			return o.CARD ? pref.cardColor : Color.TRANSPARENT;
		}
	}

	/**
	 * Sends to the data service (GsDataService) through the messenger Main binds.
	 */
	public static class Service {
		/** what of a message that carries an nnData request for the server. */
		public static final int MSG_REQUEST = 400;

		public static volatile Messenger Service = null;

		/** Hands a message to the service; false when it is not bound or the send fails. */
		public static boolean sendToService(Message msg) {
			// Reads the volatile field once, so an unbind between the null check and the send
			// cannot cause a NullPointerException.
			Messenger m = Service;
			if (m == null || msg == null)
				return false;
			try {
				// Messenger.send throws RemoteException when the receiving side is gone; that
				// case, like any other error, returns false.
				m.send(msg);
				return true;
			} catch (Exception e) {
				Log.e("Global.sendToService", "", e);
				logUtil.w(e);
				return false;
			}
		}

		/** Sends a request to the server through the service. */
		public static boolean sendToService(nnData d) {
			if (d == null)
				return false;
			// The request rides as the message's obj with what set to MSG_REQUEST.
			return sendToService(Message.obtain(null, MSG_REQUEST, d));
		}

		/** Whether GsDataService runs. */
		@SuppressWarnings("deprecation")
		public static boolean isRunning(Context ctx) {
			try {
				ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
				if (am == null)
					return false;
				// getRunningServices is deprecated and on newer Android reports only the caller's
				// own services, which is enough here because only this package is searched for.
				java.util.List<ActivityManager.RunningServiceInfo> l = am.getRunningServices(Integer.MAX_VALUE);
				if (l == null)
					return false;
				String name = GsDataService.class.getName();
				for (ActivityManager.RunningServiceInfo s : l) {
					// Both the class and the package must match, so a same-named service of
					// another app is not counted.
					if (s.service != null && name.equals(s.service.getClassName())
							&& ctx.getPackageName().equals(s.service.getPackageName()))
						return true;
				}
			} catch (Exception e) {
				Log.e("Global.isRunning", "", e);
			}
			return false;
		}
	}

	/**
	 * Whether the data network is up, as Main last saw it.
	 */
	public static class NetInfo {
		/**
		 * Starts true, so the app assumes a network until Main reports otherwise; volatile makes
		 * the value written by one thread seen by others.
		 */
		private static volatile boolean mEnabled = true;

		public static void setEnabled(boolean enabled) {
			mEnabled = enabled;
		}

		public static boolean isEnable() {
			return mEnabled;
		}
	}

	public static class SoundUtil {
		/** The built-in alarm sound (raw/ding_dong_3) as a URI text. */
		public static String getDefaultAlarm(Context ctx) {
			// Builds the URI from the resource's id number, which resolves to the raw sound at
			// runtime.
			return "android.resource://" + ctx.getPackageName() + "/" + R.raw.ding_dong_3;
		}
	}

	/**
	 * Numbers, money, files, the device and the server's time.
	 */
	public static class util {
		/** Format of the server's times. */
		public static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";
		/**
		 * Lenient parsing is off, and parse requires the whole text to be consumed. That way a
		 * shorter pattern cannot accept just the front of a longer time, and a time with seconds
		 * still falls to the pattern that includes them.
		 */
		private static final String[] PARSE_FORMATS = {
			"yyyy-MM-dd HH:mm:ss.SSS", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyyMMddHHmmss", "yyyy-MM-dd"
		};

		/** The digits of s ("12,000원", " -5 ") as an int; 0 when there are none. */
		public static int toInt(String s) {
			// The long result is cast to int, which wraps values outside the int range.
			return (int)fromMoneyFormat(s);
		}

		/** As toInt, with the unit text (e.g. "원") taken off first. */
		public static int toInt(String s, String unit) {
			if (s != null && unit != null && unit.length() > 0)
				s = s.replace(unit, "");
			return toInt(s);
		}

		/** "1,234,567" */
		public static String toMoney(long v) {
			// A new DecimalFormat each call, because DecimalFormat is not thread-safe. Negative
			// values give "-1,234".
			return new DecimalFormat("#,##0").format(v);
		}

		/** "1,234,567" */
		public static String moneyFormat(long v) {
			return toMoney(v);
		}

		/** "1,234원" back to 1234; 0 when there is no number. */
		public static long fromMoneyFormat(String s) {
			if (s == null)
				return 0;
			String t = s.trim();
			StringBuilder sb = new StringBuilder();
			// Digits are gathered across commas, letters and spaces. '-' is kept only before the
			// first digit, and the first '.' ends the number. For example, "12,000원" gives 12000,
			// " -5 " gives -5, "3.99" gives 3 and "a-1-2" gives -12.
			for (int i = 0; i < t.length(); i++) {
				char c = t.charAt(i);
				if (c >= '0' && c <= '9')
					sb.append(c);
				else if (c == '-' && sb.length() == 0)
					sb.append(c);
				else if (c == '.')
					break;
			}
			if (sb.length() == 0 || "-".equals(sb.toString()))
				return 0;
			try {
				// More digits than a long holds throw NumberFormatException, which gives 0.
				return Long.parseLong(sb.toString());
			} catch (NumberFormatException e) {
				return 0;
			}
		}

		/**
		 * Writes text to the file at path (encrypted when enc is set). A null text writes nothing.
		 */
		public static boolean saveFileText(String path, String text, boolean enc) {
			if (path == null || text == null)
				return false;
			Writer w = null;
			try {
				File f = new File(path);
				File dir = f.getParentFile();
				if (dir != null && !dir.exists())
					dir.mkdirs();
				// cipher() makes the cipher when init has not run yet.
				String data = enc ? cipher().en(text) : text;
				// false truncates, so the file holds only this text.
				w = new OutputStreamWriter(new FileOutputStream(f, false), "UTF-8");
				w.write(data);
				return true;
			} catch (Exception e) {
				Log.e("Global.saveFileText", path, e);
				logUtil.w(e);
				return false;
			} finally {
				if (w != null) {
					try { w.close(); } catch (Exception e) { }
				}
			}
		}

		/** The text of the file at path (decrypted when enc is set), or null when it cannot be read. */
		public static String readFileText(String path, boolean enc) {
			if (path == null)
				return null;
			File f = new File(path);
			if (!f.exists())
				return null;
			Reader r = null;
			try {
				r = new InputStreamReader(new FileInputStream(f), "UTF-8");
				StringBuilder sb = new StringBuilder();
				char[] buf = new char[1024];
				int n;
				// read returns -1 at the end of the file, which ends the loop.
				while ((n = r.read(buf)) > 0)
					sb.append(buf, 0, n);
				String text = sb.toString();
				// Text to decrypt is trimmed first, dropping a trailing newline; plain text comes
				// back exactly as read.
				return enc ? cipher().de(text.trim()) : text;
			} catch (Exception e) {
				Log.e("Global.readFileText", path, e);
				logUtil.w(e);
				return null;
			} finally {
				if (r != null) {
					try { r.close(); } catch (Exception e) { }
				}
			}
		}

		/** The device's id (Settings.Secure.ANDROID_ID), or an id made once and kept. */
		public static String getDeviceId(Context ctx) {
			String id = null;
			try {
				id = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
			} catch (Exception e) {
				Log.e("Global.getDeviceId", "", e);
			}
			// ANDROID_ID is used when it is non-empty. Otherwise a random id kept in the default
			// preferences is used, and it stays the same until the app's data is cleared.
			if (id != null && id.length() > 0)
				return id;
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
			id = sp.getString("gl_device_id", null);
			if (id == null) {
				// A random UUID's 32 hex characters without dashes, cut to the first 16.
				id = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
				// commit writes synchronously, so the id is stored before it is returned.
				sp.edit().putString("gl_device_id", id).commit();
			}
			return id;
		}

		/** A UUID made from the device's id. */
		public static String getDeviceUniqueId(Context ctx) {
			String id = getDeviceId(ctx);
			try {
				// nameUUIDFromBytes makes a name-based UUID, so the same device id always gives
				// the same result.
				return UUID.nameUUIDFromBytes(id.getBytes("UTF-8")).toString();
			} catch (Exception e) {
				return id;
			}
		}

		/** True the first time it is asked after install. */
		public static boolean isFirstRun(Context ctx) {
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
			// Reading and setting the flag in one call means only the first caller ever gets true.
			boolean first = !sp.getBoolean("gl_ran_before", false);
			if (first)
				sp.edit().putBoolean("gl_ran_before", true).commit();
			return first;
		}

		/** A server time, or null when t does not parse. */
		static Date parse(String t) {
			if (t == null)
				return null;
			String s = t.trim();
			if (s.length() == 0)
				return null;
			for (String f : PARSE_FORMATS) {
				try {
					// A new formatter for each attempt, because SimpleDateFormat is not
					// thread-safe; times are read in the device's time zone.
					SimpleDateFormat df = new SimpleDateFormat(f, Locale.KOREA);
					df.setLenient(false);
					java.text.ParsePosition pp = new java.text.ParsePosition(0);
					Date d = df.parse(s, pp);
					if (d != null && pp.getIndex() == s.length())
						return d;
				} catch (Exception e) {
				}
			}
			return null;
		}

		private static String format(Date d) {
			return new SimpleDateFormat(TIME_FORMAT, Locale.KOREA).format(d);
		}

		// the server's clock now, in milliseconds
		private static long srvNow() {
			// TimeDiff is local minus server, so subtracting it turns the local clock into the
			// server's.
			return System.currentTimeMillis() - Login.TimeDiff * 1000L;
		}

		/** The server's time now. */
		public static String nowTime() {
			return format(new Date(srvNow()));
		}

		/** A time for the lists: "HH:mm" today, "MM-dd HH:mm" else; "" for none. */
		public static String listDate(String t) {
			if (t == null)
				return "";
			Date d = parse(t);
			// A time that does not parse is shown as the raw text.
			if (d == null)
				return t;
			Calendar c = Calendar.getInstance(Locale.KOREA);
			c.setTimeInMillis(srvNow());
			Calendar o = Calendar.getInstance(Locale.KOREA);
			o.setTime(d);
			// "Today" compares the server clock's day with the time's day, both in the device's
			// time zone.
			boolean today = c.get(Calendar.YEAR) == o.get(Calendar.YEAR)
					&& c.get(Calendar.DAY_OF_YEAR) == o.get(Calendar.DAY_OF_YEAR);
			return new SimpleDateFormat(today ? "HH:mm" : "MM-dd HH:mm", Locale.KOREA).format(d);
		}

		/** t plus sec seconds, as a server time; t itself when it does not parse. */
		public static String timeAdd(String t, int sec) {
			Date d = parse(t);
			if (d == null)
				return t;
			// sec * 1000L is computed in long, so large offsets do not overflow int.
			return format(new Date(d.getTime() + sec * 1000L));
		}

		/** Below 0 when a is earlier than b, 0 when equal, above 0 when later. No time is earliest. */
		public static int timeCompare(String a, String b) {
			Date da = parse(a);
			Date db = parse(b);
			if (da == null || db == null) {
				// When neither time parses, null sorts first and the texts are then compared. A
				// time that parses is always later than one that does not.
				if (da == null && db == null)
					return a == null ? (b == null ? 0 : -1) : (b == null ? 1 : a.compareTo(b));
				return da == null ? -1 : 1;
			}
			return da.compareTo(db);
		}

		/** Seconds from t until the server's now; 0 when t does not parse. */
		public static int timeDiff(String t) {
			Date d = parse(t);
			if (d == null)
				return 0;
			// Positive for past times and negative for future ones; fractions of a second are cut
			// off.
			return (int)((srvNow() - d.getTime()) / 1000);
		}

		/** Seconds the call has waited since it was registered (its WAIT when REG does not parse). */
		public static int srvTimeDiff(Ord o) {
			if (o == null)
				return 0;
			// The call's WAIT stands in when REG cannot be read.
			if (parse(o.REG) == null)
				return o.WAIT;
			return timeDiff(o.REG);
		}
	}
}
