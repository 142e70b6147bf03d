// Stand-in for the VAN host that JtnVan sends card and cash receipt requests to: a small TCP
// server on 127.0.0.1. It reads one request per connection (lines "KEY=VALUE", ended by an empty
// line) and answers the same way. It answers declined unless a test's own call to
// setApprove(true) lets it approve; the requests it received are kept for the test to read.
// Tests start/stop it in-process; it listens where JtnVan sends (GlobalPay.VanHost/VanPort, the
// system properties ttt.pay.van.host/ttt.pay.van.port).
// Run: java standin.van.VanHost [port]
package standin.van;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import ttt.pay.isp2.GlobalPay;
import ttt.pay.isp2.JtnVan;

public class VanHost {
	/** Result code of an approval. */
	public static final String OK = "0000";

	private final int mWantPort;
	private ServerSocket mServer = null;
	private Thread mThread = null;

	private boolean mApprove = false;
	private String mDeclineMsg1 = "거래거절";
	private String mDeclineMsg2 = "승인 거절 - 카드사 문의";
	private int mAuthSeq = 0;
	private final List<Map<String, String>> mRequests = new ArrayList<Map<String, String>>();
	/** Approvals given, by kind ("card" / "cash") and auth number: the total approved, for cancels to match. */
	private final Map<String, Integer> mApproved = new HashMap<String, Integer>();

	/** On the port JtnVan sends to (GlobalPay.VanPort). */
	public VanHost() {
		this(GlobalPay.VanPort);
	}

	/**
	 * port 0 takes any free port (see getPort).
	 */
	public VanHost(int port) {
		mWantPort = port;
	}

	/** Runs the host until the process ends: on the port given, else on GlobalPay.VanPort. */
	public static void main(String[] args) throws Exception {
		VanHost h = args.length > 0 ? new VanHost(Integer.parseInt(args[0])) : new VanHost();
		h.start();
		System.out.println("VAN host on 127.0.0.1:" + h.getPort());
		h.mThread.join();
	}

	public synchronized void start() throws IOException {
		if (mServer != null) return;
		mServer = new ServerSocket(mWantPort, 10, InetAddress.getByName("127.0.0.1"));
		mThread = new Thread(new Runnable() {
			public void run() {
				serve();
			}
		}, "van-host");
		mThread.setDaemon(true);
		mThread.start();
	}

	public synchronized void stop() {
		try {
			if (mServer != null) mServer.close();
		} catch (IOException e) {
		}
		mServer = null;
	}

	public synchronized int getPort() {
		return mServer != null ? mServer.getLocalPort() : mWantPort;
	}

	/** Test hook: true lets the host approve; false (the default) declines. */
	public synchronized void setApprove(boolean approve) {
		mApprove = approve;
	}

	/** Test hook: the two messages of a decline. */
	public synchronized void setDecline(String msg1, String msg2) {
		mDeclineMsg1 = msg1;
		mDeclineMsg2 = msg2;
	}

	/** Test hook: the requests received so far, oldest first. */
	public synchronized List<Map<String, String>> getRequests() {
		return new ArrayList<Map<String, String>>(mRequests);
	}

	private void serve() {
		ServerSocket ss;
		synchronized (this) {
			ss = mServer;
		}
		while (ss != null && !ss.isClosed()) {
			Socket s = null;
			try {
				s = ss.accept();
				s.setSoTimeout(10000);
				Map<String, String> req = JtnVan.read(s);
				Map<String, String> res = answer(req);
				JtnVan.write(s.getOutputStream(), res);
			} catch (IOException e) {
				// closed or a broken client: go on with the next one
			} finally {
				if (s != null) try { s.close(); } catch (IOException e) { }
			}
		}
	}

	synchronized Map<String, String> answer(Map<String, String> req) {
		mRequests.add(req);
		Map<String, String> res = new LinkedHashMap<String, String>();
		String type = val(req, "TYPE");
		res.put("TYPE", type);
		res.put("TRKEY", val(req, "TRKEY"));

		int total = toInt(val(req, "TOTAL"));
		boolean card = "bcRequest".equals(type) || "bcCancel".equals(type);
		boolean cash = "cashRequest".equals(type) || "cashCancel".equals(type);
		boolean cancel = "bcCancel".equals(type) || "cashCancel".equals(type);
		String track = val(req, "TRACK2");
		String cardNo = card ? panOf(track) : track.replaceAll("[^0-9]", "");

		String org = kind(card) + val(req, "ORGAUTHNO");
		String err = null;
		if (!card && !cash) err = "요청구분 오류";
		else if (val(req, "CATID").length() == 0) err = "단말기번호 없음";
		else if (total <= 0) err = "금액 오류";
		else if (card && (cardNo.length() < 12 || track.indexOf('=') < 0)) err = "카드정보 오류";
		else if (cash && cardNo.length() < 8) err = "식별번호 오류";
		else if (cancel) {
			Integer orgTotal = mApproved.get(org);
			if (orgTotal == null) err = "원거래 없음";
			else if (orgTotal.intValue() != total) err = "원거래 금액 불일치";
		}

		if (err != null) {
			res.put("RESULT", "9001");
			res.put("MSG1", "거래거절");
			res.put("MSG2", err);
		} else if (!mApprove) {
			res.put("RESULT", "8001");
			res.put("MSG1", mDeclineMsg1);
			res.put("MSG2", mDeclineMsg2);
		} else {
			mAuthSeq++;
			String authNo = String.format(Locale.US, "%08d", (System.currentTimeMillis() / 1000 % 100000) * 1000 + mAuthSeq % 1000);
			res.put("RESULT", OK);
			res.put("MSG1", cancel ? "취소승인" : "정상승인");
			res.put("MSG2", "");
			res.put("AUTHNO", authNo);
			res.put("AUTHDATE", new SimpleDateFormat("yyMMddHHmmss", Locale.KOREA).format(new Date()));
			res.put("CARDNO", mask(cardNo));
			if (card) {
				res.put("ISNAME", issuerOf(cardNo));
				res.put("ACNAME", issuerOf(cardNo));
			} else {
				res.put("ISNAME", "현금영수증");
				res.put("ACNAME", "국세청");
			}
			if (cancel) mApproved.remove(org);
			else mApproved.put(kind(card) + authNo, total);
		}
		return res;
	}

	/** A cancel matches only an approval of its own kind: card by card, cash receipt by cash receipt. */
	private static String kind(boolean card) {
		return card ? "card" : "cash";
	}

	private static String val(Map<String, String> m, String k) {
		String v = m.get(k);
		return v != null ? v.trim() : "";
	}

	private static int toInt(String s) {
		try { return Integer.parseInt(s.trim()); } catch (Exception e) { return 0; }
	}

	private static String panOf(String track) {
		int eq = track.indexOf('=');
		return (eq >= 0 ? track.substring(0, eq) : track).replaceAll("[^0-9]", "");
	}

	/** First 6 and last 4 digits shown, the rest as '*'. */
	private static String mask(String no) {
		if (no.length() <= 10) return no;
		StringBuilder sb = new StringBuilder(no.substring(0, 6));
		for (int a = 6; a < no.length() - 4; a++) sb.append('*');
		sb.append(no.substring(no.length() - 4));
		return sb.toString();
	}

	/** Card brand by the first digit of the card number. */
	private static String issuerOf(String no) {
		if (no.startsWith("4")) return "VISA";
		if (no.startsWith("5")) return "MASTER";
		if (no.startsWith("34") || no.startsWith("37")) return "AMEX";
		if (no.startsWith("35")) return "JCB";
		if (no.startsWith("9")) return "국내전용";
		return "기타카드";
	}
}
