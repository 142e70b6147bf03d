/*
 * Turns card reads from the reader type fixed at construction into (track 2, card number) pairs
 * for the registered receivers. start opens the reader and close releases it, and readiness is
 * reported once through setReady until the reader drops. Keyboard reads are assembled by
 * dispatchKeyEvent and ended by endKeyTrack, while audio and Bluetooth reads arrive through their
 * listeners. All plain reads pass through onTrack, toTrack2 and cardNoOf before deliver, and
 * receivers live in a synchronized map keyed by addRecv's counter.
 */
package ttt.pay.isp1;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;

import com.gardelix.nfclibrary.NfcListener;
import com.gardelix.nfclibrary.Nfclib;
import com.prinotor.crpexport.MRReader;
import com.prinotor.crpexport.OnReadListener;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import nn.util.logUtil;

import ttt.pay.isp2.GlobalPay;

/**
 * Card reader helper of the pay screens (one shared instance in GlobalPay.RH). It runs the reader
 * of the type in GlobalPay.mReaderType and hands every card read to the receivers added with
 * addRecv, as (track2, card number).
 * swipe: a keyboard reader; the screen passes its key events through dispatchKeyEvent, and a
 * track typed from its start sentinel (';' or '%') up to Enter is one read.
 * checkbill: the audio-jack MRReader; its onMRRead callback gives the track.
 * G7: the Bluetooth Nfclib; its stream gives packets, EVT_CARD_READ the track.
 */
public class ReaderHelper {
	private static final String TAG = "ReaderHelper";
	/** A gap longer than this between two keys ends a typed track: it was a person typing. */
	private static final long KEY_GAP_MS = 1000;

	private final Context mCtx;
	private final rhReaderReady mReady;
	/** When set, receivers and the ready callback are called on the UI thread. */
	private final boolean mUiThread;
	private final Handler mUi;
	/**
	 * Taken once from GlobalPay.mReaderType, with null meaning none; a later change there takes
	 * effect only in a new instance.
	 */
	private final cardReader mType;

	/**
	 * Insertion order is kept, so receivers are called in the order they were added.
	 */
	private final Map<Integer, rhMsrRecv> mRecvs = new LinkedHashMap<Integer, rhMsrRecv>();
	private int mNextKey = 1;

	private boolean mStarted = false;
	private boolean mIsReady = false;

	// keyboard reader
	private StringBuilder mKeyBuf = null;
	private long mLastKeyTime = 0;
	/** The key up of the Enter that ended a track is consumed as well. */
	private boolean mEatEnterUp = false;

	// audio-jack and Bluetooth readers (package access so a test can hand them a card)
	MRReader mAudio = null;
	Nfclib mBt = null;

	public ReaderHelper(Context ctx, rhReaderReady ready, boolean uiThread) {
		mCtx = ctx;
		mReady = ready;
		mUiThread = uiThread;
		mUi = new Handler(Looper.getMainLooper());
		mType = GlobalPay.mReaderType != null ? GlobalPay.mReaderType : cardReader.none;
	}

	/**
	 * Starts the reader. A reader that fails to start is logged; reads can then still come in
	 * through the other paths (keys).
	 */
	public void start() {
		if (mStarted) return;
		// mStarted is set before the reader opens, so a reader that throws is not retried by
		// another start until close is called.
		mStarted = true;
		try {
			switch (mType) {
			case swipe:
				// a keyboard reader needs no connection
				setReady();
				break;
			case checkbill:
				mAudio = new MRReader(mCtx);
				mAudio.attachOnReadListener(mAudioListener);
				mAudio.start();
				break;
			case G7:
				mBt = new Nfclib();
				mBt.setup();
				mBt.setListener(mBtListener);
				mBt.connectBt();
				break;
			default:
				break;
			}
		} catch (Throwable e) {
			Log.e(TAG, "start", e);
			logUtil.w("ReaderHelper.start fail. type:" + mType + ", " + e);
		}
	}

	/**
	 * Stops the reader. Receivers stay registered; callers remove them.
	 */
	public void close() {
		mStarted = false;
		mIsReady = false;
		mKeyBuf = null;
		try {
			// Each reader is released in its own try, so a failure closing one still closes the
			// other; the listener is detached first so that no read arrives during shutdown.
			if (mAudio != null) {
				mAudio.detachOnReadListener(mAudioListener);
				mAudio.stop();
				mAudio = null;
			}
		} catch (Throwable e) {
			Log.e(TAG, "close audio", e);
		}
		try {
			if (mBt != null) {
				mBt.setListener(null);
				mBt.close();
				mBt = null;
			}
		} catch (Throwable e) {
			Log.e(TAG, "close bt", e);
		}
	}

	/**
	 * Adds a receiver; the key returned removes it again.
	 */
	public synchronized int addRecv(rhMsrRecv recv) {
		// Keys only grow and are never reused; a null receiver still takes a key but is not
		// stored.
		int key = mNextKey++;
		if (recv != null) mRecvs.put(key, recv);
		return key;
	}

	public synchronized void removeRecv(int key) {
		mRecvs.remove(key);
	}

	public synchronized void removeAllRecv() {
		mRecvs.clear();
	}

	/**
	 * Takes the key events of a keyboard reader. Returns true for the keys of a track being typed
	 * (from its start sentinel up to Enter), which the screen must not see; other keys are left to
	 * the screen.
	 */
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (!mStarted || mType != cardReader.swipe || event == null) return false;

		int action = event.getAction();
		int code = event.getKeyCode();

		// a track abandoned by a long pause belongs to a person typing, not to the reader
		if (mKeyBuf != null && event.getEventTime() - mLastKeyTime > KEY_GAP_MS) {
			mKeyBuf = null;
		}

		// An ACTION_MULTIPLE event with KEYCODE_UNKNOWN carries a whole string. With no track
		// running, text before the first sentinel is skipped, so "ab;12" starts at ";12"; a string
		// with no sentinel is not consumed.
		if (action == KeyEvent.ACTION_MULTIPLE && code == KeyEvent.KEYCODE_UNKNOWN) {
			String chars = event.getCharacters();
			if (chars == null) return false;
			if (mKeyBuf == null) {
				int st = startOf(chars);
				if (st < 0) return false;
				mKeyBuf = new StringBuilder();
				chars = chars.substring(st);
			}
			mLastKeyTime = event.getEventTime();
			for (int a = 0; a < chars.length(); a++) {
				char c = chars.charAt(a);
				// A line break inside the string ends the track at once; any characters after it
				// in the same event are consumed but not kept.
				if (c == '\n' || c == '\r') {
					endKeyTrack();
					return true;
				}
				mKeyBuf.append(c);
			}
			return true;
		}

		if (mKeyBuf == null) {
			// Consumes the Enter key-up that follows the key-down which ended a track, so the
			// screen never sees half of that keystroke; any other key clears the flag.
			if (mEatEnterUp && action == KeyEvent.ACTION_UP
					&& (code == KeyEvent.KEYCODE_ENTER || code == KeyEvent.KEYCODE_NUMPAD_ENTER)) {
				mEatEnterUp = false;
				return true;
			}
			mEatEnterUp = false;
			// only a start sentinel begins a track
			if (action != KeyEvent.ACTION_DOWN) return false;
			char c = keyChar(event);
			if (c != ';' && c != '%') return false;
			mKeyBuf = new StringBuilder();
			mKeyBuf.append(c);
			mLastKeyTime = event.getEventTime();
			return true;
		}

		mLastKeyTime = event.getEventTime();
		if (action == KeyEvent.ACTION_DOWN) {
			if (code == KeyEvent.KEYCODE_ENTER || code == KeyEvent.KEYCODE_NUMPAD_ENTER) {
				endKeyTrack();
				mEatEnterUp = true;
			} else {
				char c = keyChar(event);
				// Characters come only from key-downs; keyChar's 0, for a key that types nothing,
				// adds no character.
				if (c != 0) mKeyBuf.append(c);
			}
		}
		// key ups and modifier keys inside a track are consumed too
		return true;
	}

	private void endKeyTrack() {
		String raw = mKeyBuf != null ? mKeyBuf.toString() : "";
		mKeyBuf = null;
		onTrack(raw);
	}

	private static int startOf(String s) {
		int a = s.indexOf(';');
		int b = s.indexOf('%');
		if (a < 0) return b;
		if (b < 0) return a;
		return Math.min(a, b);
	}

	/**
	 * The character a key types, shift included; 0 for keys that type nothing.
	 */
	private static char keyChar(KeyEvent event) {
		int code = event.getKeyCode();
		boolean shift = event.isShiftPressed();
		int u = 0;
		try {
			u = event.getUnicodeChar(event.getMetaState());
		} catch (Throwable e) {
			u = 0;
		}
		// a dead key (COMBINING_ACCENT) types nothing by itself
		if (u > 0 && (u & KeyCharacterMap.COMBINING_ACCENT) == 0) return (char) u;

		// These fallbacks apply only when the key map gives nothing usable, and they follow a
		// US-style layout, so shift with 5 gives '%', the track 1 sentinel.
		if (code >= KeyEvent.KEYCODE_0 && code <= KeyEvent.KEYCODE_9) {
			int d = code - KeyEvent.KEYCODE_0;
			if (shift) {
				String sh = ")!@#$%^&*(";
				return sh.charAt(d);
			}
			return (char) ('0' + d);
		}
		if (code >= KeyEvent.KEYCODE_NUMPAD_0 && code <= KeyEvent.KEYCODE_NUMPAD_9) {
			return (char) ('0' + (code - KeyEvent.KEYCODE_NUMPAD_0));
		}
		if (code >= KeyEvent.KEYCODE_A && code <= KeyEvent.KEYCODE_Z) {
			return (char) ((shift ? 'A' : 'a') + (code - KeyEvent.KEYCODE_A));
		}
		switch (code) {
		case KeyEvent.KEYCODE_SEMICOLON: return shift ? ':' : ';';
		case KeyEvent.KEYCODE_EQUALS: return shift ? '+' : '=';
		case KeyEvent.KEYCODE_SLASH: return shift ? '?' : '/';
		case KeyEvent.KEYCODE_MINUS: return shift ? '_' : '-';
		case KeyEvent.KEYCODE_PERIOD: return shift ? '>' : '.';
		case KeyEvent.KEYCODE_COMMA: return shift ? '<' : ',';
		case KeyEvent.KEYCODE_SPACE: return ' ';
		case KeyEvent.KEYCODE_NUMPAD_EQUALS: return '=';
		case KeyEvent.KEYCODE_NUMPAD_DIVIDE: return '/';
		case KeyEvent.KEYCODE_NUMPAD_SUBTRACT: return '-';
		case KeyEvent.KEYCODE_NUMPAD_DOT: return '.';
		default: return 0;
		}
	}

	/**
	 * One read of any reader: the raw data is reduced to track 2 and its card number and handed to
	 * every receiver. An unreadable card still reaches them (with what was read), so the screen
	 * can ask for another swipe.
	 */
	void onTrack(String raw) {
		String track2 = toTrack2(raw);
		String cardNo = cardNoOf(track2);
		deliver(track2, cardNo);
	}

	private void deliver(final String track2, final String cardNo) {
		final List<rhMsrRecv> list;
		// The receivers are copied under the lock, so a receiver may add or remove receivers while
		// being called; one that throws is logged and the rest still run.
		synchronized (this) {
			list = new ArrayList<rhMsrRecv>(mRecvs.values());
		}
		if (list.isEmpty()) return;
		Runnable r = new Runnable() {
			public void run() {
				for (rhMsrRecv rv : list) {
					try {
						rv.onRecv(track2, cardNo);
					} catch (Exception e) {
						Log.e(TAG, "onRecv", e);
						logUtil.w(e);
					}
				}
			}
		};
		// Receivers run on the caller's thread unless mUiThread asks for the UI thread and the
		// call is not already on it; in that case the copied list is posted.
		if (mUiThread && Looper.myLooper() != Looper.getMainLooper()) mUi.post(r);
		else r.run();
	}

	private void setReady() {
		// Readiness is reported once; close or a reader drop clears mIsReady so that the next
		// connect reports it again. Unlike deliver, this always posts when mUiThread is set.
		if (mIsReady) return;
		mIsReady = true;
		if (mReady == null) return;
		Runnable r = new Runnable() {
			public void run() {
				try {
					mReady.onReady();
				} catch (Exception e) {
					logUtil.w(e);
				}
			}
		};
		if (mUiThread) mUi.post(r);
		else r.run();
	}

	/**
	 * Track 2 without sentinels, from the raw data of a reader: the ";...?" part when there is
	 * one, else a "digits=digits" run, else track 1 ("%B<pan>^<name>^<YYMM...>?") rewritten as
	 * "<pan>=<YYMM...>", else the trimmed data itself.
	 */
	static String toTrack2(String raw) {
		if (raw == null) return "";
		// Control characters are stripped first, so line breaks or framing bytes from a reader do
		// not hide the sentinels.
		String s = raw.replaceAll("[\\x00-\\x1F]", "").trim();

		int st = s.indexOf(';');
		if (st >= 0) {
			int en = s.indexOf('?', st + 1);
			String t = en >= 0 ? s.substring(st + 1, en) : s.substring(st + 1);
			// The sentinel part counts only when it holds '=' after its first character. So
			// ";1111222233334444=2512?" gives "1111222233334444=2512", while ";?" falls through to
			// the next forms.
			if (t.indexOf('=') > 0) return t.trim();
		}

		java.util.regex.Matcher m = java.util.regex.Pattern.compile("(\\d{12,19})[=Dd](\\d{4,})").matcher(s);
		// Matches 12 to 19 digits, then '=' or 'D', then at least four digits, so
		// "1111222233334444D2512" gives "1111222233334444=2512".
		if (m.find()) return m.group(1) + "=" + m.group(2);

		if (s.startsWith("%")) {
			String t1 = s.substring(1);
			int en = t1.indexOf('?');
			if (en >= 0) t1 = t1.substring(0, en);
			String[] f = t1.split("\\^");
			if (f.length >= 3) {
				// From "%B1111222233334444^NAME^2512101?" the first field loses its non-digits,
				// giving "1111222233334444=2512101". With fewer than three fields, or no digits,
				// the data falls through to the last form.
				String pan = f[0].replaceAll("[^0-9]", "");
				if (pan.length() > 0) return pan + "=" + f[2].trim();
			}
		}

		if (s.startsWith(";")) s = s.substring(1);
		if (s.endsWith("?")) s = s.substring(0, s.length() - 1);
		return s.trim();
	}

	/**
	 * The card number of a track 2: the digits in front of '=' (all of its digits without one).
	 */
	static String cardNoOf(String track2) {
		if (track2 == null) return "";
		int eq = track2.indexOf('=');
		String p = eq >= 0 ? track2.substring(0, eq) : track2;
		// Non-digits such as spaces or a leading 'B' are dropped, so "1111 2222=2512" gives
		// "11112222".
		return p.replaceAll("[^0-9]", "");
	}

	private static String toHex(byte[] b) {
		if (b == null) return "";
		StringBuilder sb = new StringBuilder();
		// Masking with 0xFF keeps negative bytes to two digits, so bytes 0x0A and 0xFF give "0AFF"
		// rather than a sign-extended form.
		for (byte x : b) sb.append(String.format("%02X", x & 0xFF));
		return sb.toString();
	}

	private final OnReadListener mAudioListener = new OnReadListener() {
		@Override
		public void onMRRead(char[] value, short tagType) {
			onTrack(value != null ? new String(value) : "");
		}

		@Override
		public void onMRStatusChanged(int oldStatus, int newStatus) {
			// Only the switch into STATUS_RECORDING counts as ready; onMRStop clears the flag, so
			// the next recording reports readiness again.
			if (newStatus == MRReader.STATUS_RECORDING) setReady();
		}

		@Override
		public void onMRStop() {
			mIsReady = false;
			logUtil.w("ReaderHelper: audio reader stopped");
		}
	};

	private final NfcListener mBtListener = new NfcListener() {
		@Override
		public void processEvent(Object data, int event) {
			switch (event) {
			case Nfclib.EVT_CONNECT_OK:
				setReady();
				break;
			case Nfclib.EVT_CARD_READ:
				onTrack(data != null ? data.toString() : "");
				break;
			case Nfclib.EVT_CARD_ENC_READ: {
				// the track comes encrypted: its bytes go on as hex with the plain card number
				Nfclib lib = mBt;
				String cardNo = lib != null ? lib.GetType5_CardNum() : "";
				String track = lib != null ? toHex(lib.GetType5_TrackII()) : "";
				deliver(track, cardNo != null ? cardNo.replaceAll("[^0-9]", "") : "");
				break;
			}
			case Nfclib.EVT_BT_DISCONNECTED:
			case Nfclib.EVT_BT_DISABLE:
			case Nfclib.EVT_DEV_NOT_FOUND:
			case Nfclib.EVT_BT_CONNECT_ERR:
			case Nfclib.EVT_RFCOMM_ERR:
			case Nfclib.EVT_NOT_CONNECTED:
				// Any disconnect or error clears readiness, so a later EVT_CONNECT_OK reports
				// ready again.
				mIsReady = false;
				logUtil.w("ReaderHelper: bluetooth reader event " + event);
				break;
			default:
				break;
			}
		}
	};
}
