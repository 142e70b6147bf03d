/*
 * Implements the four authBase requests, card and cash-receipt approval and cancel, by building an
 * ordered key/value map and sending it to the VAN host. common fills the fields shared by all
 * four, and each request adds its own. send runs one socket exchange on a new thread and tracks
 * the step it reached. toResponse turns an answer into a vanResponse that also carries the
 * request's own values, such as total, installment and comments, plus a masked display number.
 * write and read are the two halves of the line format.
 */
package ttt.pay.isp2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.LinkedHashMap;
import java.util.Map;

import nn.util.logUtil;

import ttt.pay.util.cmUtil;
import ttt.pay.van.authBase;
import ttt.pay.van.authDone;
import ttt.pay.van.authStep;
import ttt.pay.van.cashCancelReason;
import ttt.pay.van.cashType;
import ttt.pay.van.inputType;
import ttt.pay.van.requestType;
import ttt.pay.van.vanResponse;
import ttt.pay.van.vanType;

/**
 * VAN client of the card and cash receipt screens. Each request goes on its own thread over TCP
 * to the VAN host at GlobalPay.VanHost:VanPort, one request per connection: lines "KEY=VALUE"
 * ended by an empty line, answered the same way (RESULT "0000" is an approval). The answer, or
 * null when none came, goes to authDone.onDone off the UI thread.
 */
public class JtnVan extends authBase {
	private static final String TAG = "JtnVan";
	/**
	 * Connect waits at most 10 s. Each socket read waits at most 30 s, then throws, and the
	 * request ends in fail.
	 */
	private static final int CONNECT_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 30000;
	/** Size of the sign image sent to the VAN. */
	private static final int SIGN_W = 128;
	private static final int SIGN_H = 64;

	private final String mDevId;
	private final int mNetType;

	/**
	 * devId: the device id sent with every request; netType: the network in use (0 none, 1 WiFi,
	 * 2 mobile, 3 WiMAX).
	 */
	public JtnVan(String devId, int netType) {
		// Empty instead of null, so DEVID always has a value.
		mDevId = devId != null ? devId : "";
		mNetType = netType;
	}

	@Override
	public void requestBc(inputType input, String bizInfo, String trKey, String bizId, String catId,
			int total, int hal, String track2, Bitmap sign, int signBack, String cardNo,
			String cmt1, String cmt2, authDone done) {
		// LinkedHashMap keeps insertion order, so the common fields go on the wire first and these
		// card fields after them.
		Map<String, String> req = common(requestType.bcRequest, input, trKey, bizId, catId, total, cmt1, cmt2);
		req.put("BIZINFO", s(bizInfo));
		req.put("HAL", hal2(hal));
		req.put("TRACK2", s(track2));
		req.put("CARDNO", s(cardNo));
		req.put("SIGNBACK", String.valueOf(signBack));
		req.put("SIGN", signData(sign));
		// Card number and track are passed on so that toResponse can build the displayed number,
		// which it does not take from the answer.
		send(req, requestType.bcRequest, cashType.none, bizId, catId, total, hal2(hal), cardNo, track2, trKey, cmt1, cmt2, done);
	}

	@Override
	public void cancelBc(inputType input, String bizInfo, String trKey, String bizId, String catId,
			int total, int hal, String track2, String orgAuthNo, String orgAuthDate, Bitmap sign, int signBack,
			String cardNo, String cmt1, String cmt2, authDone done) {
		Map<String, String> req = common(requestType.bcCancel, input, trKey, bizId, catId, total, cmt1, cmt2);
		req.put("BIZINFO", s(bizInfo));
		req.put("HAL", hal2(hal));
		req.put("TRACK2", s(track2));
		req.put("CARDNO", s(cardNo));
		req.put("ORGAUTHNO", s(orgAuthNo));
		// The approval date as stored is converted to the VAN's date form before it is sent.
		req.put("ORGAUTHDATE", s(cmUtil.getVanAuthDate(orgAuthDate)));
		req.put("SIGNBACK", String.valueOf(signBack));
		req.put("SIGN", signData(sign));
		send(req, requestType.bcCancel, cashType.none, bizId, catId, total, hal2(hal), cardNo, track2, trKey, cmt1, cmt2, done);
	}

	@Override
	public void requestCash(cashType cash, inputType input, String trKey, String bizId, String catId,
			int total, String cashNo, String displayNo, String cmt1, String cmt2, authDone done) {
		Map<String, String> req = common(requestType.cashRequest, input, trKey, bizId, catId, total, cmt1, cmt2);
		// A null cash type is sent as none.
		req.put("CASHTYPE", cash != null ? cash.name() : cashType.none.name());
		// The cash receipt number travels in the TRACK2 field; displayNo is used only for the
		// response's mCardNo.
		req.put("TRACK2", s(cashNo));
		send(req, requestType.cashRequest, cash, bizId, catId, total, null, displayNo, cashNo, trKey, cmt1, cmt2, done);
	}

	@Override
	public void cancelCash(cashType cash, inputType input, cashCancelReason reason, String trKey,
			String bizId, String catId, int total, String cashNo, String orgAuthNo, String orgAuthDate,
			String displayNo, String cmt1, String cmt2, authDone done) {
		Map<String, String> req = common(requestType.cashCancel, input, trKey, bizId, catId, total, cmt1, cmt2);
		req.put("CASHTYPE", cash != null ? cash.name() : cashType.none.name());
		req.put("CANCELREASON", reason != null ? reason.name() : cashCancelReason.none.name());
		req.put("TRACK2", s(cashNo));
		req.put("ORGAUTHNO", s(orgAuthNo));
		req.put("ORGAUTHDATE", s(cmUtil.getVanAuthDate(orgAuthDate)));
		send(req, requestType.cashCancel, cash, bizId, catId, total, null, displayNo, cashNo, trKey, cmt1, cmt2, done);
	}

	private Map<String, String> common(requestType type, inputType input, String trKey, String bizId,
			String catId, int total, String cmt1, String cmt2) {
		Map<String, String> req = new LinkedHashMap<String, String>();
		req.put("TYPE", type.name());
		req.put("INPUT", input != null ? input.name() : inputType.none.name());
		req.put("TRKEY", s(trKey));
		// Dashes are dropped from the business id: "123-45-67890" becomes "1234567890".
		req.put("BIZID", s(bizId).replace("-", ""));
		req.put("CATID", s(catId));
		req.put("TOTAL", String.valueOf(total));
		req.put("DEVID", mDevId);
		req.put("NET", String.valueOf(mNetType));
		req.put("CMT1", s(cmt1));
		req.put("CMT2", s(cmt2));
		return req;
	}

	/**
	 * Sends on a new thread and reports the answer (null without one) to done.
	 */
	private void send(final Map<String, String> req, final requestType type, final cashType cash,
			final String bizId, final String catId, final int total, final String hal, final String cardNo,
			final String number, final String trKey, final String cmt1, final String cmt2, final authDone done) {
		Thread t = new Thread(new Runnable() {
			public void run() {
				// step records how far the exchange got; it is logged on failure and handed to
				// done.
				authStep step = authStep.connect;
				vanResponse vr = null;
				Socket sock = null;
				try {
					sock = new Socket();
					// The address is read from GlobalPay on every send, so a change to VanHost or
					// VanPort applies to the next request.
					sock.connect(new InetSocketAddress(GlobalPay.VanHost, GlobalPay.VanPort), CONNECT_TIMEOUT);
					sock.setSoTimeout(READ_TIMEOUT);

					step = authStep.send;
					write(sock.getOutputStream(), req);

					step = authStep.recv;
					Map<String, String> res = read(sock);
					// An answer without a RESULT line, such as a connection closed before any
					// data, leaves vr null and ends in fail.
					if (res.containsKey("RESULT")) {
						vr = toResponse(res, type, cash, bizId, catId, total, hal, cardNo, number, trKey, cmt1, cmt2);
						step = authStep.done;
					}
				} catch (Exception e) {
					Log.e(TAG, "send " + type + " at " + step, e);
					logUtil.w("JtnVan " + type + " fail at " + step + ": " + e);
					vr = null;
				} finally {
					// The socket is closed on every path before done is called, so one connection
					// serves exactly one request.
					if (sock != null) try { sock.close(); } catch (Exception e) { }
				}
				// A declined request still reports done with its response; callers check mSuc.
				// Only a missing answer reports fail with null.
				if (vr == null) step = authStep.fail;
				// This runs on the worker thread, so a callback that touches views must post to
				// the UI thread itself.
				if (done != null) done.onDone(step, vr);
			}
		}, "JtnVan-" + type);
		t.start();
	}

	private static vanResponse toResponse(Map<String, String> res, requestType type, cashType cash,
			String bizId, String catId, int total, String hal, String cardNo, String number, String trKey,
			String cmt1, String cmt2) {
		vanResponse vr = new vanResponse();
		// Only the exact code "0000" counts as success; any other RESULT is a decline, with its
		// text in MSG1 and MSG2.
		vr.mSuc = "0000".equals(res.get("RESULT"));
		vr.mReqType = type;
		vr.mCashType = cash != null ? cash : cashType.none;
		vr.mVan = vanType.JTNET;
		vr.mMsg1 = res.get("MSG1");
		vr.mMsg2 = res.get("MSG2");
		vr.mTotal = total;
		vr.mHal = hal;
		vr.mBizId = bizId;
		vr.mCatId = catId;
		// The VAN's transaction key wins when it is non-empty; otherwise the request's own key is
		// kept.
		vr.mTrKey = res.get("TRKEY") != null && res.get("TRKEY").length() > 0 ? res.get("TRKEY") : trKey;
		vr.mCmt1 = cmt1;
		vr.mCmt2 = cmt2;
		// Approval number, date and names are filled only on success, so a decline leaves them
		// null.
		if (vr.mSuc) {
			vr.mAuthNo = res.get("AUTHNO");
			vr.mAuthDate = cmUtil.v2NmDate(res.get("AUTHDATE"));
			vr.mIsName = res.get("ISNAME");
			vr.mAcName = res.get("ACNAME");
		}
		// the number kept on the receipt: the one given by the screen, else the masked one
		String shown = cardNo != null && cardNo.trim().length() > 0 ? cardNo.trim() : number;
		// With no number given, the card number is cut from the track at '=': "12345678=2512"
		// gives "12345678", which is then masked.
		if (type == requestType.bcRequest || type == requestType.bcCancel) {
			if (shown == null || shown.length() == 0) {
				String t2 = number != null ? number : "";
				int eq = t2.indexOf('=');
				shown = eq >= 0 ? t2.substring(0, eq) : t2;
			}
			vr.mCardNo = cmUtil.cardDisplayNo(shown);
		} else {
			// For cash, a given display number is kept as it is; only the raw cash number goes
			// through cardDisplayNo.
			vr.mCardNo = cardNo != null && cardNo.trim().length() > 0 ? cardNo.trim() : cmUtil.cardDisplayNo(number);
		}
		return vr;
	}

	/** One message of the VAN's wire form: KEY=VALUE lines, then a blank line. */
	public static void write(OutputStream os, Map<String, String> m) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : m.entrySet()) {
			// CR and LF in values become spaces, so a value cannot end its line or the message
			// early. A null value is sent as "KEY=".
			String v = e.getValue() != null ? e.getValue().replace('\r', ' ').replace('\n', ' ') : "";
			sb.append(e.getKey()).append('=').append(v).append('\n');
		}
		// The extra newline makes the blank line that ends the message.
		sb.append('\n');
		os.write(sb.toString().getBytes("UTF-8"));
		os.flush();
	}

	public static Map<String, String> read(Socket sock) throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(sock.getInputStream(), "UTF-8"));
		Map<String, String> m = new LinkedHashMap<String, String>();
		String line;
		// Stops at the first empty line or at end of stream; whatever came before is returned, and
		// it may be empty.
		while ((line = in.readLine()) != null && line.length() > 0) {
			int eq = line.indexOf('=');
			// Lines with no '=' or with '=' first are skipped. The value keeps any later '=', so
			// "A=B=C" gives A to "B=C", and a repeated key keeps its last value.
			if (eq > 0) m.put(line.substring(0, eq), line.substring(eq + 1));
		}
		return m;
	}

	/**
	 * The signature as the VAN takes it: scaled to 128x64 on white, PNG, Base64; "" without one.
	 */
	private static String signData(Bitmap sign) {
		// A null or empty signature sends an empty SIGN field.
		if (sign == null || sign.getWidth() <= 0 || sign.getHeight() <= 0) return "";
		try {
			Bitmap out = Bitmap.createBitmap(SIGN_W, SIGN_H, Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(out);
			// The white fill puts the pad's transparent pixels on white in the PNG.
			c.drawColor(Color.WHITE);
			// A null source rect takes the whole signature, which is stretched to 128x64 without
			// keeping its aspect ratio.
			c.drawBitmap(sign, null, new Rect(0, 0, SIGN_W, SIGN_H), null);
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			out.compress(Bitmap.CompressFormat.PNG, 100, bo);
			return Base64.encodeToString(bo.toByteArray(), Base64.NO_WRAP);
		} catch (Exception e) {
			Log.e(TAG, "signData", e);
			return "";
		}
	}

	/** Installment months as two digits, "00" lump sum. */
	private static String hal2(int hal) {
		// Negative months become 0: -1 gives "00", 3 gives "03", 12 gives "12"; three-digit values
		// are not cut.
		return String.format("%02d", hal < 0 ? 0 : hal);
	}

	private static String s(String v) {
		return v != null ? v : "";
	}
}
