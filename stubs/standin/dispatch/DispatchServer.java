// Stand-in for the office's dispatch server and its server-info page, which command the riders'
// phones and are not rebuilt here. A plain stand-in on 127.0.0.1 that lets the app's own code run:
// - the server-info page (nn.web.srvInfGs, read by GsCli2.getSrvMs2) over HTTP, at the address of
//   the app's settings (assets/config.xml SrvInfoUrl);
// - the dispatch server over TCP at the settings' SrvPort: frames of a 4-byte big-endian length and
//   UTF-8 XML, requests read with nnData.desr (AES-encrypted ones as GsCli2.getEnc makes them, with
//   the keys of the data file), answers made of the project's nrData classes.
// Accounts, stores and calls come from a data file (data.xml beside this file); the state stays in
// memory (DispatchState) and changes as the requests say. Tests start/stop it in-process and push
// office events (new calls, notices, store messages, office commands) with the methods below.
// Run: java standin.dispatch.DispatchServer [data.xml [config.xml]]
package standin.dispatch;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import nn.com.askType;
import nn.com.changeState;
import nn.com.crMsg;
import nn.com.crMsgType;
import nn.com.editItem;
import nn.com.ofcStateItem;
import nn.com.payState;
import nn.com.receipt;
import nn.com.storeInf;
import nn.srv.Ord;
import nn.srv.nnAddrReq;
import nn.srv.nnAlive;
import nn.srv.nnAnswer;
import nn.srv.nnAsCancel;
import nn.srv.nnAssign;
import nn.srv.nnCancelDone;
import nn.srv.nnCardPay;
import nn.srv.nnCashProc;
import nn.srv.nnCdAuthInfo;
import nn.srv.nnCdAuthInfo2;
import nn.srv.nnCdAuthInfo3;
import nn.srv.nnCdAuthRetry;
import nn.srv.nnCdStoreInfo;
import nn.srv.nnCdStoreInfo2;
import nn.srv.nnCdStoreInfo3;
import nn.srv.nnCheckRecv;
import nn.srv.nnChkLastCd;
import nn.srv.nnData;
import nn.srv.nnDone;
import nn.srv.nnEstm;
import nn.srv.nnGsChange;
import nn.srv.nnLoc;
import nn.srv.nnLogin;
import nn.srv.nnLookup;
import nn.srv.nnMsg;
import nn.srv.nnOfMsg;
import nn.srv.nnOrd;
import nn.srv.nnOrdPrice;
import nn.srv.nnPickup;
import nn.srv.nnPpayCancel;
import nn.srv.nnPpayReq;
import nn.srv.nnPw;
import nn.srv.nnReLogin;
import nn.srv.nnReceipt;
import nn.srv.nnReq;
import nn.srv.nnSee;
import nn.srv.nnStateChange;
import nn.srv.nnType;
import nn.srv.nrAddrReq;
import nn.srv.nrAlive;
import nn.srv.nrAllAs;
import nn.srv.nrAskAssign;
import nn.srv.nrAskAssignCancel;
import nn.srv.nrAskGsChange;
import nn.srv.nrAssign;
import nn.srv.nrCallEdit;
import nn.srv.nrCancelDone;
import nn.srv.nrCashProc;
import nn.srv.nrCdAuthInfo3;
import nn.srv.nrCdAuthRetry;
import nn.srv.nrCdStoreInfo;
import nn.srv.nrCdStoreInfo2;
import nn.srv.nrCdStoreInfo3;
import nn.srv.nrChkLastCd;
import nn.srv.nrCon;
import nn.srv.nrData;
import nn.srv.nrDone;
import nn.srv.nrEditCall;
import nn.srv.nrEstm;
import nn.srv.nrGsChange;
import nn.srv.nrGstPay;
import nn.srv.nrLogin;
import nn.srv.nrLogout;
import nn.srv.nrLookup;
import nn.srv.nrMsg;
import nn.srv.nrNew;
import nn.srv.nrNotice;
import nn.srv.nrOfcState;
import nn.srv.nrOrd;
import nn.srv.nrOrdList;
import nn.srv.nrPickup;
import nn.srv.nrPolicy;
import nn.srv.nrPpayCancel;
import nn.srv.nrPw;
import nn.srv.nrReLogin;
import nn.srv.nrReceipt;
import nn.srv.nrRemain;
import nn.srv.nrSee;
import nn.srv.nrStartGps;
import nn.srv.nrStateChange;
import nn.srv.nrStopGps;
import nn.srv.nrStoreList;
import nn.srv.nrWork;
import nn.util.encoder;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.core.Persister;

import standin.dispatch.DispatchState.Account;
import standin.dispatch.DispatchState.AuthRec;
import standin.dispatch.DispatchState.Call;
import standin.dispatch.DispatchState.Store;

public class DispatchServer {
	public static final String DEFAULT_DATA = "stubs/standin/dispatch/data.xml";
	public static final String DEFAULT_CONFIG = "src/main/assets/config.xml";

	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static final int MAX_FRAME = 16 * 1024 * 1024;

	/** The app's settings that name the server-info page and the dispatch port. */
	@Root(name = "config", strict = false)
	public static class Settings {
		@Element(required = false)
		public String SrvInfoUrl = null;
		@Element(required = false)
		public int SrvPort = 0;
	}

	/** One app connection. */
	private final class Session {
		final Socket sock;
		final OutputStream out;
		volatile String user = null;
		String deviceId = null;
		String token = null;

		Session(Socket s) throws IOException {
			sock = s;
			out = new BufferedOutputStream(s.getOutputStream());
		}

		void send(nrData d) {
			ByteBuffer b = d.getUtfBuffer();
			if (b == null) {
				log("cannot write " + d.getClass().getSimpleName() + ": " + nrData.getException());
				return;
			}
			byte[] a = new byte[b.remaining()];
			b.get(a);
			synchronized (this) {
				try {
					out.write(a);
					out.flush();
					log("-> " + (user != null ? user : "?") + " " + d.getClass().getSimpleName());
				} catch (IOException e) {
					log("write failed (" + user + "): " + e);
					close();
				}
			}
		}

		void close() {
			try {
				sock.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}

	private final DispatchState mState;
	private final String mHost;
	private final int mInfoPort;
	private final String mInfoPath;
	private final int mPort;

	private HttpServer mHttp = null;
	private final List<ServerSocket> mListeners = new ArrayList<ServerSocket>();
	private final List<Session> mSessions = new CopyOnWriteArrayList<Session>();
	private ScheduledExecutorService mTimer = null;
	private boolean mArrivalsStarted = false;
	/** Pushes kept for riders that were not connected (sent on their nnMsgReq). */
	private final Map<String, List<nrData>> mPending = new HashMap<String, List<nrData>>();
	private final List<nnData> mReceived = new ArrayList<nnData>();
	private int mConTry = 0;
	/** Office state rows sent at each login (setOfficeState). */
	private List<ofcStateItem> mOfcState = null;
	private volatile boolean mQuiet = false;

	/** Data file and settings at their default places (run from the project root). */
	public DispatchServer() throws Exception {
		this(new File(DEFAULT_DATA), new File(DEFAULT_CONFIG));
	}

	public DispatchServer(File dataFile, File configFile) throws Exception {
		this(read(dataFile), readSettings(configFile));
	}

	/** A data file given as text (a test's own), with the page address and dispatch port given. */
	public DispatchServer(String dataXml, String srvInfoUrl, int srvPort) throws Exception {
		this(dataXml, settings(srvInfoUrl, srvPort));
	}

	private DispatchServer(String dataXml, Settings st) throws Exception {
		mState = DispatchState.load(dataXml);
		if (st.SrvInfoUrl == null || st.SrvPort <= 0)
			throw new IllegalArgumentException("settings need SrvInfoUrl and SrvPort");
		URL u = new URL(st.SrvInfoUrl);
		mHost = u.getHost();
		mInfoPort = u.getPort() > 0 ? u.getPort() : 80;
		mInfoPath = u.getPath().length() > 0 ? u.getPath() : "/";
		mPort = st.SrvPort;
	}

	private static String read(File f) throws IOException {
		return new String(Files.readAllBytes(f.toPath()), UTF8);
	}

	private static Settings readSettings(File f) throws Exception {
		return new Persister().read(Settings.class, new StringReader(read(f)), false);
	}

	private static Settings settings(String url, int port) {
		Settings s = new Settings();
		s.SrvInfoUrl = url;
		s.SrvPort = port;
		return s;
	}

	public static void main(String[] args) throws Exception {
		File data = new File(args.length > 0 ? args[0] : DEFAULT_DATA);
		File cfg = new File(args.length > 1 ? args[1] : DEFAULT_CONFIG);
		final DispatchServer srv = new DispatchServer(data, cfg);
		srv.start();
		System.out.println("Dispatch stand-in: server-info page http://" + srv.mHost + ":" + srv.mInfoPort
				+ srv.mInfoPath + ", dispatch " + srv.mHost + ":" + srv.mPort + ", data " + data.getPath());
		Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
			public void run() {
				srv.stop();
			}
		}));
		new CountDownLatch(1).await();
	}

	// ---- start / stop ----

	public synchronized void start() throws IOException {
		if (mHttp != null) return;
		InetAddress addr = InetAddress.getByName(mHost);
		mTimer = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "dispatch-timer");
				t.setDaemon(true);
				return t;
			}
		});
		try {
			int listen = Math.max(1, mState.data.srvInfo.listen);
			for (int i = 0; i < listen; i++) {
				final ServerSocket ss = new ServerSocket(mPort + i, 50, addr);
				mListeners.add(ss);
				Thread t = new Thread(new Runnable() {
					public void run() {
						accept(ss);
					}
				}, "dispatch-accept-" + (mPort + i));
				t.setDaemon(true);
				t.start();
			}
			mHttp = HttpServer.create(new InetSocketAddress(addr, mInfoPort), 0);
			mHttp.createContext(mInfoPath, new HttpHandler() {
				public void handle(HttpExchange ex) throws IOException {
					byte[] b = infoPage().getBytes(UTF8);
					ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
					ex.sendResponseHeaders(200, b.length);
					OutputStream os = ex.getResponseBody();
					os.write(b);
					os.close();
					log("server-info page asked");
				}
			});
			mHttp.start();
		} catch (IOException e) {
			stop();
			throw e;
		}
	}

	public synchronized void stop() {
		if (mHttp != null) {
			mHttp.stop(0);
			mHttp = null;
		}
		for (ServerSocket ss : mListeners) {
			try {
				ss.close();
			} catch (IOException e) {
				// closing anyway
			}
		}
		mListeners.clear();
		for (Session s : mSessions)
			s.close();
		mSessions.clear();
		if (mTimer != null) {
			mTimer.shutdownNow();
			mTimer = null;
		}
	}

	public int getInfoPort() {
		return mInfoPort;
	}

	public int getPort() {
		return mPort;
	}

	public String getInfoUrl() {
		return "http://" + mHost + ":" + mInfoPort + mInfoPath;
	}

	/** Turns the one-line log of requests and replies off (or on). */
	public void setQuiet(boolean quiet) {
		mQuiet = quiet;
	}

	private void log(String s) {
		if (!mQuiet) System.out.println("[dispatch] " + s);
	}

	/** The server-info page: nn.web.srvInfGs's form. */
	String infoPage() {
		DispatchState.SrvInfo si = mState.data.srvInfo;
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sb.append("<srvinf>");
		sb.append("<suc>").append(si.suc).append("</suc>");
		el(sb, "msg", si.msg);
		sb.append("<srv>");
		el(sb, "addr", mHost);
		sb.append("<port>").append(mPort).append("</port>");
		el(sb, "ver", si.ver);
		sb.append("<vercode>").append(si.vercode).append("</vercode>");
		el(sb, "newpkg", si.newpkg);
		el(sb, "market", si.market);
		sb.append("<listen>").append(Math.max(1, si.listen)).append("</listen>");
		sb.append("</srv></srvinf>");
		return sb.toString();
	}

	private static void el(StringBuilder sb, String name, String text) {
		if (text == null || text.length() == 0) {
			sb.append('<').append(name).append("/>");
			return;
		}
		sb.append('<').append(name).append('>');
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '<') sb.append("&lt;");
			else if (c == '>') sb.append("&gt;");
			else if (c == '&') sb.append("&amp;");
			else sb.append(c);
		}
		sb.append("</").append(name).append('>');
	}

	// ---- connections ----

	private void accept(ServerSocket ss) {
		while (!ss.isClosed()) {
			try {
				final Socket s = ss.accept();
				final Session ses = new Session(s);
				mSessions.add(ses);
				log("app connected from " + s.getRemoteSocketAddress());
				Thread t = new Thread(new Runnable() {
					public void run() {
						serve(ses);
					}
				}, "dispatch-session");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				if (!ss.isClosed()) log("accept: " + e);
			}
		}
	}

	private void serve(Session s) {
		try {
			DataInputStream in = new DataInputStream(new BufferedInputStream(s.sock.getInputStream()));
			while (true) {
				int n = in.readInt();
				if (n < 0 || n > MAX_FRAME) {
					log("bad frame length " + n + ": connection dropped");
					break;
				}
				byte[] b = new byte[n];
				in.readFully(b);
				String xml = decode(b);
				nnData req = xml != null ? nnData.desr(xml) : null;
				if (req == null) {
					log("unreadable request: " + (xml != null ? xml : n + " encrypted bytes"));
					continue;
				}
				synchronized (mState) {
					mReceived.add(req);
					handle(s, req);
				}
			}
		} catch (IOException e) {
			// closed by the app or by stop()
		} catch (RuntimeException e) {
			log("session error: " + e);
			e.printStackTrace();
		} finally {
			s.close();
			mSessions.remove(s);
			log("app disconnected (" + s.user + ")");
			if (s.user != null) {
				synchronized (mState) {
					broadcast(new nrWork(workCount()));
				}
			}
		}
	}

	/**
	 * The request text: plain XML as it comes, or else the AES/CBC cipher of GsCli2.getEnc with the
	 * data file's key and iv. Null when it cannot be read.
	 */
	private String decode(byte[] b) {
		int i = 0;
		if (b.length >= 3 && (b[0] & 0xff) == 0xEF && (b[1] & 0xff) == 0xBB && (b[2] & 0xff) == 0xBF) i = 3;
		while (i < b.length && (b[i] == ' ' || b[i] == '\t' || b[i] == '\r' || b[i] == '\n')) i++;
		if (i < b.length && b[i] == '<') return new String(b, UTF8);
		DispatchState.CipherCfg cc = mState.data.cipher;
		if (cc.iv == null || cc.iv.length() == 0 || cc.key == null) {
			log("encrypted request, but the data file has no cipher iv");
			return null;
		}
		try {
			Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
			c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(cc.key.getBytes(UTF8), "AES"),
					new IvParameterSpec(cc.iv.getBytes(UTF8)));
			return new String(c.doFinal(b), UTF8);
		} catch (Exception e) {
			log("cannot decrypt request: " + e);
			return null;
		}
	}

	private void sendTo(String user, nrData d) {
		for (Session s : mSessions)
			if (user != null && user.equals(s.user)) s.send(d);
	}

	/** To a rider, or kept for the rider's next nnMsgReq when not connected. */
	private void sendOrKeep(String user, nrData d) {
		if (isOnline(user)) {
			sendTo(user, d);
		} else {
			List<nrData> l = mPending.get(user);
			if (l == null) mPending.put(user, l = new ArrayList<nrData>());
			l.add(d);
		}
	}

	private void broadcast(nrData d) {
		for (Session s : mSessions)
			if (s.user != null) s.send(d);
	}

	private boolean isOnline(String user) {
		for (Session s : mSessions)
			if (user != null && user.equals(s.user)) return true;
		return false;
	}

	private int workCount() {
		List<String> u = new ArrayList<String>();
		for (Session s : mSessions)
			if (s.user != null && !u.contains(s.user)) u.add(s.user);
		return u.size();
	}

	// ---- requests ----

	private void handle(Session s, nnData req) {
		int t = req.getType();
		log("<- " + (s.user != null ? s.user : "?") + " " + req.getClass().getSimpleName() + " (" + t + ")");
		switch (t) {
		case nnType.LOGIN: {
			nnLogin r = (nnLogin)req;
			login(s, r.mUser, r.mPw, r.mDeviceId, false);
			return;
		}
		case nnType.RELOGIN: {
			nnReLogin r = (nnReLogin)req;
			login(s, r.mUser, r.mPw, r.mDeviceId, true);
			return;
		}
		case nnType.ALIVE:
			s.send(new nrAlive((nnAlive)req, mState.newestWaiting()));
			return;
		case nnType.CON:
			connCheck(s);
			return;
		}
		if (s.user == null) {
			log("request before login ignored");
			return;
		}
		String user = s.user;
		switch (t) {
		case nnType.Req.ORDLIST:
			s.send(new nrOrdList(mState.waiting(), t));
			break;
		case nnType.Req.DELIVERY:
			s.send(new nrOrdList(mState.held(user), t));
			break;
		case nnType.Req.COMPLETE:
			s.send(new nrOrdList(mState.done(user, null, null), t));
			break;
		case nnType.REQ:
			log("list request of unknown kind: " + ((nnReq)req).mReq);
			break;
		case nnType.ASSIGN:
			assign(s, ((nnAssign)req).mOrdSeq);
			break;
		case nnType.ORD:
			ord(s, ((nnOrd)req).mOrdSeq);
			break;
		case nnType.SEE:
			see(s, (nnSee)req);
			break;
		case nnType.PICKUP:
			pickup(s, ((nnPickup)req).mOrdSeq);
			break;
		case nnType.DONE:
			done(s, ((nnDone)req).mOrdSeq);
			break;
		case nnType.CANCELDONE:
			cancelDone(s, ((nnCancelDone)req).mOrdSeq);
			break;
		case nnType.ASCANCEL:
			asCancel(s, ((nnAsCancel)req).mOrdSeq);
			break;
		case nnType.CHGSTATE:
			stateChange(s, (nnStateChange)req);
			break;
		case nnType.ESTM:
			estm(s, (nnEstm)req);
			break;
		case nnType.LOOKUP: {
			nnLookup r = (nnLookup)req;
			s.send(new nrLookup(mState.done(user, r.mStart, r.mEnd)));
			break;
		}
		case nnType.REMAIN:
			s.send(new nrRemain(mState.account(user).remain));
			break;
		case nnType.ADDRREQ:
			addrReq(s, (nnAddrReq)req);
			break;
		case nnType.CRMSG:
			storeMsgFromRider(s, (nnMsg)req);
			break;
		case nnType.MSGREQ: {
			List<nrData> l = mPending.remove(user);
			if (l != null)
				for (nrData d : l)
					s.send(d);
			break;
		}
		case nnType.OFMSG:
			mState.officeInbox.add(user + "\t" + DispatchState.now() + "\t" + ((nnOfMsg)req).mMsg);
			break;
		case nnType.ANSWER:
			answer(s, (nnAnswer)req);
			break;
		case nnType.CHECKRECV: {
			Call c = mState.call(((nnCheckRecv)req).mOrdSeq);
			if (c != null && (user.equals(c.askAssignUser) || user.equals(c.askGsUser))) c.askReceived = true;
			break;
		}
		case nnType.GSCHANGE:
			gsChange(s, (nnGsChange)req);
			break;
		case nnType.PW:
			pw(s, (nnPw)req);
			break;
		case nnType.STORELIST:
			s.send(new nrStoreList(storeList()));
			break;
		case nnType.CALLEDIT:
			callEditList(s);
			break;
		case nnType.CDSTOREINFO:
			s.send(storeInfo(s, ((nnCdStoreInfo)req).mStore, ((nnCdStoreInfo)req).mOrdSeq));
			break;
		case nnType.CDSTOREINFO2: {
			nrCdStoreInfo v = storeInfo(s, ((nnCdStoreInfo2)req).mStore, ((nnCdStoreInfo2)req).mOrdSeq);
			s.send(new nrCdStoreInfo2(v.mOrdSeq, v.mName, v.mBizId, v.mCeo, v.mTel, v.mHp, v.mAddr, v.mVan, v.mCatId,
					v.mVan2, v.mCatId2, v.mSwipeMember, v.mOrderName, v.mPayed, v.mAuthNo, v.mAuthDate, v.mRcptNo,
					v.mPrevTry, v.mMsg));
			break;
		}
		case nnType.CDSTOREINFO3: {
			nnCdStoreInfo3 r = (nnCdStoreInfo3)req;
			nrCdStoreInfo v = storeInfo(s, r.mStore, r.mOrdSeq);
			AuthRec last = lastCard(mState.call(r.mOrdSeq));
			s.send(new nrCdStoreInfo3(v, last != null && !last.isCancel() ? last.total : 0,
					last != null ? last.van : null));
			break;
		}
		case nnType.CDAUTHINFO:
			authInfo((nnCdAuthInfo)req);
			break;
		case nnType.CDAUTHINFO2: {
			nnCdAuthInfo2 r = (nnCdAuthInfo2)req;
			record(mState.call(r.mOrdSeq), r.mReqType, r.mAuthNo, r.mAuthDate, r.mCardNo, r.mIsName, r.mAcName,
					null, r.mTotal, null, r.mRcptNo);
			break;
		}
		case nnType.CDAUTHINFO3: {
			nnCdAuthInfo3 r = (nnCdAuthInfo3)req;
			Call c = mState.call(r.mOrdSeq);
			if (c == null) {
				s.send(new nrCdAuthInfo3(r, false, "콜을 찾을 수 없습니다."));
			} else {
				record(c, r.mReqType, r.mAuthNo, r.mAuthDate, r.mCardNo, r.mIsName, r.mAcName, null, r.mTotal,
						r.mPayedVan, r.mRcptNo);
				s.send(new nrCdAuthInfo3(r, true, null));
			}
			break;
		}
		case nnType.CDAUTHRETRY: {
			nnCdAuthRetry r = (nnCdAuthRetry)req;
			Call c = mState.call(r.mOrdSeq);
			if (c == null) {
				s.send(new nrCdAuthRetry(r, false, "콜을 찾을 수 없습니다."));
			} else {
				record(c, r.mReqType, r.mAuthNo, r.mAuthDate, r.mCardNo, r.mIsName, r.mAcName, null, r.mTotal,
						r.mPayedVan, r.mRcptNo);
				s.send(new nrCdAuthRetry(r, true, null));
			}
			break;
		}
		case nnType.CHKLASTCD:
			chkLastCd(s, (nnChkLastCd)req);
			break;
		case nnType.CARDPAY: {
			nnCardPay r = (nnCardPay)req;
			Call c = mState.call(r.mOrdSeq);
			if (c != null && r.mState != null) c.o.CHARGE = r.mState;
			break;
		}
		case nnType.ORDPRICE:
			ordPrice(s, (nnOrdPrice)req);
			break;
		case nnType.CASHPROC:
			cashProc(s, (nnCashProc)req);
			break;
		case nnType.RECEIPT:
			receipt(s, ((nnReceipt)req).mOrdSeq);
			break;
		case nnType.PPAYREQ:
			ppayReq(s, (nnPpayReq)req);
			break;
		case nnType.PPAYCANCEL:
			ppayCancel(s, ((nnPpayCancel)req).mOrdSeq);
			break;
		case nnType.LOC: {
			nnLoc r = (nnLoc)req;
			Account a = mState.account(user);
			a.lon = r.mLon;
			a.lat = r.mLat;
			a.locOn = r.mOn;
			a.locCount++;
			break;
		}
		default:
			log("no handling for request type " + t);
		}
	}

	private void login(Session s, String user, String pw, String deviceId, boolean re) {
		Account a = mState.account(user);
		String msg = null;
		if (a == null) msg = "등록되지 않은 아이디입니다.";
		else if (pw == null || !pw.equals(a.pw)) msg = "비밀번호가 일치하지 않습니다.";
		if (msg != null) {
			if (re) s.send(new nrReLogin(false, msg, null));
			else s.send(new nrLogin(false, msg, null, null, null, null, null, null, -1));
			return;
		}
		// one connection per rider: an older one is ended
		for (Session o : mSessions) {
			if (o != s && a.id.equals(o.user)) {
				o.user = null;
				if (deviceId != null && !deviceId.equals(o.deviceId))
					o.send(new nrLogout("다른 기기에서 로그인되었습니다."));
				o.close();
			}
		}
		s.user = a.id;
		s.deviceId = deviceId;
		s.token = UUID.randomUUID().toString();
		if (re) s.send(new nrReLogin(true, null, s.token));
		else s.send(new nrLogin(true, null, s.token, a.name, DispatchState.now(), mState.data.office.seq,
				mState.data.office.name, a.hp, a.gsSeq));
		s.send(mState.data.cfg);
		s.send(new nrPolicy(mState.data.office.doneRefresh, mState.data.office.policy));
		if (mOfcState != null) s.send(new nrOfcState(mOfcState));
		if (mState.data.cfg.AllAs) s.send(new nrAllAs(mState.allAssigned()));
		broadcast(new nrWork(workCount()));
		startArrivals();
	}

	/** Calls of the data file with an arrival time come in that many seconds after the first login. */
	private void startArrivals() {
		if (mArrivalsStarted || mTimer == null) return;
		mArrivalsStarted = true;
		for (final Call c : mState.calls()) {
			if (c.arrived) continue;
			mTimer.schedule(new Runnable() {
				public void run() {
					synchronized (mState) {
						if (c.arrived || c.cancelled) return;
						c.arrived = true;
						if (c.o.REG == null || c.o.REG.length() == 0) c.o.REG = DispatchState.now();
						log("call " + c.o.nSEQ + " arrives");
						broadcast(new nrNew(c.o));
					}
				}
			}, c.arriveAfter, TimeUnit.SECONDS);
		}
	}

	/** nrCon: a text and its encoder form, for the app to check the shared key. */
	private void connCheck(Session s) {
		String plain = "con-" + (++mConTry) + "-" + System.currentTimeMillis();
		String key = mState.data.cipher.conKey;
		String enc = key != null && key.length() > 0 ? new encoder(key).en(plain) : null;
		s.send(new nrCon(enc, plain));
	}

	private void refuseOrd(Session s, int seq, String msg) {
		s.send(new nrAssign(false, msg, seq, s.user, null));
	}

	/** Why a rider may not take the call, or null. */
	private String assignRefusal(String user, Call c) {
		if (c == null || !c.arrived) return "존재하지 않는 콜입니다.";
		if (c.cancelled) return "취소된 콜입니다.";
		if (c.rider != null) return "이미 배정된 콜입니다.";
		String seer = activeSeer(c);
		if (seer != null && !seer.equals(user)) return "다른 기사님이 선점중인 콜입니다.";
		if (c.askAssignUser != null && !c.askAssignUser.equals(user)) return "사무실에서 다른 기사님께 배정요청중인 콜입니다.";
		Account a = mState.account(user);
		if (a.remain < mState.data.office.minRemain)
			return "잔액이 부족합니다. (잔액 " + a.remain + "원)";
		int max = mState.data.office.maxAssign;
		if (max > 0 && mState.heldCount(user) >= max) return "최대 " + max + "개까지 배정받을 수 있습니다.";
		return null;
	}

	private void assign(Session s, int seq) {
		Call c = mState.call(seq);
		String why = assignRefusal(s.user, c);
		if (why != null) {
			refuseOrd(s, seq, why);
			return;
		}
		c.rider = s.user;
		c.asSeq = mState.nextAsSeq();
		c.o.ASTIME = DispatchState.now();
		c.askAssignUser = null;
		c.seeUser = null;
		c.o.mSeeGs = 0;
		c.o.mSeeTime = null;
		// every rider hears it: the taker adds it to its calls, the others drop it from the new list
		broadcast(new nrAssign(true, null, seq, s.user, c.o.ASTIME));
		pushAllAs();
	}

	private void ord(Session s, int seq) {
		Call c = mState.call(seq);
		String why = assignRefusal(s.user, c);
		if (why != null) refuseOrd(s, seq, why);
		else s.send(new nrOrd(c.o));
	}

	private String activeSeer(Call c) {
		if (c.seeUser == null) return null;
		int rel = mState.data.cfg.SeeRelease;
		if (rel > 0 && System.currentTimeMillis() - c.seeAt >= rel * 1000L) {
			c.seeUser = null;
			c.o.mSeeGs = 0;
			c.o.mSeeTime = null;
		}
		return c.seeUser;
	}

	private void see(Session s, nnSee r) {
		if (!mState.data.cfg.SeeMode) return;	// no preempting at this office
		final Call c = mState.call(r.mOrd);
		if (c == null || !c.isWaiting()) {
			s.send(new nrSee(r.mOrd, nrSee.S_OTHER_CLOSE, "마감된 콜입니다."));
			return;
		}
		String seer = activeSeer(c);
		if (!r.mSee) {
			if (s.user.equals(seer)) releaseSee(c);
			return;
		}
		if (seer != null && !seer.equals(s.user)) {
			Account h = mState.account(seer);
			s.send(new nrSee(r.mOrd, nrSee.S_OTHER_SEE | nrSee.S_WAITING, "다른 기사님이 선점중입니다.", h.gsSeq, h.name,
					c.o.mSeeTime));
			return;
		}
		Account a = mState.account(s.user);
		c.seeUser = s.user;
		c.seeAt = System.currentTimeMillis();
		c.o.mSeeGs = a.gsSeq;
		c.o.mSeeTime = DispatchState.now();
		broadcast(new nrSee(r.mOrd, nrSee.S_OTHER_SEE, null, a.gsSeq, a.name, c.o.mSeeTime));
		int rel = mState.data.cfg.SeeRelease;
		if (rel > 0 && mTimer != null) {
			final long at = c.seeAt;
			mTimer.schedule(new Runnable() {
				public void run() {
					synchronized (mState) {
						if (c.seeUser != null && c.seeAt == at && c.isWaiting()) releaseSee(c);
					}
				}
			}, rel, TimeUnit.SECONDS);
		}
	}

	private void releaseSee(Call c) {
		c.seeUser = null;
		c.o.mSeeGs = 0;
		c.o.mSeeTime = null;
		broadcast(new nrSee(c.o.nSEQ, 0, null));
	}

	/** The rider's own undone call, or null. */
	private Call mine(Session s, int seq) {
		Call c = mState.call(seq);
		return c != null && c.heldBy(s.user) ? c : null;
	}

	private void pickup(Session s, int seq) {
		Call c = mine(s, seq);
		if (c == null || c.isDone()) {
			s.send(new nrPickup(false, seq, null));
			return;
		}
		if (c.o.PICKUPTIME == null || c.o.PICKUPTIME.length() == 0) c.o.PICKUPTIME = DispatchState.now();
		s.send(new nrPickup(true, seq, c.o.PICKUPTIME));
		pushAllAs();
	}

	private void done(Session s, int seq) {
		Call c = mine(s, seq);
		if (c == null || c.isDone()) {
			s.send(new nrDone(false, seq, null, 0));
			return;
		}
		Account a = mState.account(s.user);
		c.o.DONETIME = DispatchState.now();
		a.remain -= mState.feeOf(c);
		s.send(new nrDone(true, seq, c.o.DONETIME, a.remain));
		pushAllAs();
	}

	private void cancelDone(Session s, int seq) {
		Call c = mine(s, seq);
		Account a = mState.account(s.user);
		if (!mState.data.cfg.CancelDone) {
			s.send(new nrCancelDone(false, seq, a.remain, "완료취소가 허용되지 않습니다."));
			return;
		}
		if (c == null || !c.isDone()) {
			s.send(new nrCancelDone(false, seq, a.remain, "완료된 콜이 아닙니다."));
			return;
		}
		c.o.DONETIME = null;
		a.remain += mState.feeOf(c);
		s.send(new nrCancelDone(true, seq, a.remain, null));
		pushAllAs();
	}

	private void asCancel(Session s, int seq) {
		Call c = mine(s, seq);
		String why = null;
		if (c == null) why = "배정된 콜이 아닙니다.";
		else if (c.isDone()) why = "완료된 콜은 배정취소할 수 없습니다.";
		else if (c.o.PICKUPTIME != null && c.o.PICKUPTIME.length() > 0) why = "픽업한 콜은 배정취소할 수 없습니다.";
		else if (c.o.mGsCash != 0) why = "캐쉬처리한 콜은 배정취소할 수 없습니다.";
		if (why != null) {
			s.send(new nrNotice(why));
			return;
		}
		c.rider = null;
		c.asSeq = 0;
		c.o.ASTIME = null;
		c.o.PICKUP = changeState.none;
		c.o.DELIVERY = changeState.none;
		s.send(new nrStateChange(seq, changeState.cancelAssign, null));
		// back to waiting: every rider gets it as a new call
		broadcast(new nrNew(c.o));
		pushAllAs();
	}

	private void stateChange(Session s, nnStateChange r) {
		Call c = mine(s, r.mOrdSeq);
		if (c == null || r.mState == null) return;
		changeState st = r.mState;
		String time = null;
		switch (st) {
		case gsDelay1:
		case gsDelay2:
			c.o.PICKUP = r.mOn ? st : changeState.none;
			break;
		case dlDelay1:
		case dlDelay2:
			c.o.DELIVERY = r.mOn ? st : changeState.none;
			break;
		case gsPickupDelay0:
		case gsPickupDelay5:
		case gsPickupDelay10:
		case gsPickupDelay15:
		case gsPickupDelay20: {
			int min = Integer.parseInt(st.name().substring("gsPickupDelay".length()));
			c.o.PICKUP = r.mOn && min > 0 ? st : changeState.none;
			c.o.mPikupEstm = r.mOn && min > 0 ? String.valueOf(min) : "";
			time = c.o.mPikupEstm;
			break;
		}
		default:
			log("state " + st + " is not the rider's to set");
			return;
		}
		s.send(new nrStateChange(r.mOrdSeq, st, time));
	}

	private void estm(Session s, nnEstm r) {
		int assign = 0, complete = 0;
		long benefit = 0, expense = 0;
		for (Call c : mState.calls()) {
			if (!c.heldBy(s.user)) continue;
			if (DispatchState.inPeriod(c.o.ASTIME, r.mStart, r.mEnd)) assign++;
			if (c.isDone() && DispatchState.inPeriod(c.o.DONETIME, r.mStart, r.mEnd)) {
				complete++;
				benefit += c.o.PRICE;
				expense += mState.feeOf(c);
			}
		}
		s.send(new nrEstm(assign, complete, benefit, expense, mState.account(s.user).remain));
	}

	private void addrReq(Session s, nnAddrReq r) {
		Call found = null;
		for (Call c : mState.calls())
			if (c.o.ADDRSEQ == r.mAddrSeq && c.heldBy(s.user)) found = c;
		if (found == null || r.mAddr == null || r.mAddr.trim().length() == 0) {
			s.send(new nrAddrReq(false, r.mAddrSeq, found == null ? "주소를 찾을 수 없습니다." : "주소를 입력해 주세요."));
			return;
		}
		found.o.TO = r.mAddr.trim();
		if (r.mNewAddr != null) found.o.mNewAddr = r.mNewAddr;
		s.send(new nrAddrReq(true, r.mAddrSeq, "주소가 수정되었습니다."));
	}

	private void storeMsgFromRider(Session s, nnMsg r) {
		Call c = mState.call(r.mOrdSeq);
		if (c == null || r.mMsg == null) return;
		c.o.addCrMsg(new crMsg(mState.nextMsgSeq(), r.mTime != null ? r.mTime : DispatchState.now(), r.mMsg,
				crMsgType.cr2st));
	}

	private void answer(Session s, nnAnswer r) {
		Call c = mState.call(r.mOrdSeq);
		if (c == null || r.mAccept) return;
		if (r.mType == askType.assign && s.user.equals(c.askAssignUser)) c.askAssignUser = null;
		else if (r.mType == askType.gschg && s.user.equals(c.askGsUser)) c.askGsUser = null;
		else return;
		mState.refusals.add(s.user + "\t" + r.mType + "\t" + r.mOrdSeq);
	}

	private void gsChange(Session s, nnGsChange r) {
		Call c = null;
		for (Call x : mState.calls())
			if (x.asSeq == r.mAsSeq && x.rider != null) c = x;
		Account from = mState.accountBySeq(r.mFromGs);
		Account to = mState.account(s.user);
		String why = null;
		if (c == null || c.cancelled || c.isDone()) why = "변경할 배정이 없습니다.";
		else if (from == null || !from.id.equals(c.rider)) why = "배정된 기사가 바뀌었습니다.";
		else if (to.gsSeq != r.mToGs || !s.user.equals(c.askGsUser)) why = "기사변경 요청을 받은 기사가 아닙니다.";
		if (why != null) {
			s.send(new nrGsChange(false, why, null));
			return;
		}
		c.rider = to.id;
		c.asSeq = mState.nextAsSeq();
		c.askGsUser = null;
		s.send(new nrGsChange(true, "기사변경되었습니다.", c.o));
		// the giver drops it from its calls and is told why
		sendTo(from.id, new nrAssign(true, null, c.o.nSEQ, to.id, c.o.ASTIME));
		sendTo(from.id, new nrStateChange(c.o.nSEQ, changeState.gsChange, null, from.id));
		pushAllAs();
	}

	private void pw(Session s, nnPw r) {
		Account a = mState.account(s.user);
		if (r.mPw == null || !r.mPw.equals(a.pw)) {
			s.send(new nrPw(false, "비밀번호가 일치하지 않습니다."));
		} else if (r.mNewPw == null || r.mNewPw.trim().length() == 0) {
			s.send(new nrPw(false, "새 비밀번호를 입력해 주세요."));
		} else {
			a.pw = r.mNewPw.trim();
			s.send(new nrPw(true, "비밀번호가 변경되었습니다."));
		}
	}

	private List<storeInf> storeList() {
		List<storeInf> l = new ArrayList<storeInf>();
		for (Store st : mState.data.stores) {
			storeInf i = new storeInf();
			i.mId = st.id;
			i.mName = st.name;
			i.mTel = st.tel;
			i.mHp = st.hp;
			i.mAddr = st.addr;
			i.mGpsAddr1 = st.gpsAddr1;
			i.mGpsAddr2 = st.gpsAddr2;
			i.mLon = st.lon;
			i.mLat = st.lat;
			l.add(i);
		}
		return l;
	}

	private void callEditList(Session s) {
		List<Ord> last = new ArrayList<Ord>();
		List<Ord> prev = new ArrayList<Ord>();
		for (Call c : mState.calls()) {
			if (c.editPrev != null && (c.heldBy(s.user) || c.isWaiting())) {
				last.add(c.o);
				prev.add(c.editPrev);
			}
		}
		s.send(new nrCallEdit(last, prev, true));
	}

	/** Card payment info of a call's store; each ask counts as a payment try. */
	private nrCdStoreInfo storeInfo(Session s, String storeName, int seq) {
		Call c = mState.call(seq);
		if (c == null) {
			Store st = mState.storeByName(storeName);
			nrCdStoreInfo v = new nrCdStoreInfo();
			v.mOrdSeq = seq;
			v.mName = st != null ? st.name : storeName;
			v.mMsg = "콜을 찾을 수 없습니다.";
			return v;
		}
		Ord o = c.o;
		Store st = mState.storeOf(o);
		if (st == null) st = mState.storeByName(storeName);
		AuthRec last = lastCard(c);
		boolean payed = last != null && !last.isCancel();
		nrCdStoreInfo v = new nrCdStoreInfo(seq,
				st != null && st.name != null ? st.name : o.FROM,
				st != null && st.bizId != null ? st.bizId : o.BIZID,
				st != null ? st.ceo : null,
				st != null && st.tel != null ? st.tel : o.FROMTEL,
				st != null && st.hp != null ? st.hp : o.FROMHP,
				st != null && st.addr != null ? st.addr : o.FROMADDR,
				st != null && st.van != null ? st.van : o.mVanInfo,
				st != null ? st.catId : null,
				st != null ? st.van2 : null,
				st != null ? st.catId2 : null,
				st != null ? st.swipeMember : null,
				o.CNT,
				payed,
				payed ? last.authNo : null,
				payed ? last.authDate : null,
				payed ? last.rcptNo : null,
				c.storeInfoTries,
				st == null ? "가맹점 결제정보가 없습니다." : null);
		c.storeInfoTries++;
		return v;
	}

	/** The last card (not cash receipt) record of a call. */
	private AuthRec lastCard(Call c) {
		if (c == null) return null;
		for (int i = c.auths.size() - 1; i >= 0; i--)
			if (c.auths.get(i).isCard()) return c.auths.get(i);
		return null;
	}

	/** Keeps an approval record (once per approval number and kind) and sets the call's charge. */
	private void record(Call c, String reqType, String authNo, String authDate, String cardNo, String isName,
			String acName, String hal, int total, String van, String rcptNo) {
		if (c == null) return;
		for (AuthRec a : c.auths)
			if (a.authNo != null && a.authNo.equals(authNo) && a.reqType != null && a.reqType.equalsIgnoreCase(reqType))
				return;
		AuthRec a = new AuthRec();
		a.reqType = reqType;
		a.authNo = authNo;
		a.authDate = authDate;
		a.cardNo = cardNo;
		a.isName = isName;
		a.acName = acName;
		a.hal = hal;
		a.total = total;
		a.van = van != null ? van : c.o.mVanInfo;
		a.rcptNo = rcptNo;
		c.auths.add(a);
		if ("bcRequest".equalsIgnoreCase(reqType)) c.o.CHARGE = payState.card;
		else if ("bcCancel".equalsIgnoreCase(reqType)) c.o.CHARGE = payState.authCancel;
	}

	/** Approval from the Swipe app: payment type 1 approves, 2 cancels. */
	private void authInfo(nnCdAuthInfo r) {
		String kind;
		boolean cash = r.mCashReceiptNo != null && r.mCashReceiptNo.length() > 0;
		if ("2".equals(r.mPaymentType)) kind = cash ? "cashCancel" : "bcCancel";
		else kind = cash ? "cashRequest" : "bcRequest";
		record(mState.call(r.mOrdSeq), kind, r.mAuthNo, r.mAuthDate, r.mCardNo, r.mIsName, r.mAcName,
				r.mInstallment, r.mSupply + r.mTax, null, r.mCashReceiptNo);
	}

	private void chkLastCd(Session s, nnChkLastCd r) {
		Call c = mState.call(r.mOrdSeq);
		if (c == null || r.mAuthNo == null || r.mAuthNo.length() == 0) {
			s.send(new nrChkLastCd(false, 0, payState.none, "일치하는 콜이 없습니다."));
			return;
		}
		record(c, r.mReqType, r.mAuthNo, r.mAuthDate, r.mCardNo, r.mIsName, r.mAcName, null, r.mTotal, null,
				r.mRcptNo);
		s.send(new nrChkLastCd(true, c.o.nSEQ, c.o.CHARGE, "직전 결제가 확인되었습니다."));
	}

	private void ordPrice(Session s, nnOrdPrice r) {
		Call c = mine(s, r.mOrdSeq);
		if (c == null) return;
		c.o.PRICE = (int)r.mPrice;
		editItem it = new editItem();
		it.mOrdSeq = r.mOrdSeq;
		it.mWhich = 2;
		it.mIntVal1 = (int)r.mPrice;
		s.send(new nrEditCall(Collections.singletonList(it)));
	}

	/** Cash between rider and store: TG from the store to the rider, TS from the rider to the store. */
	private void cashProc(Session s, nnCashProc r) {
		Call c = mine(s, r.mOrdSeq);
		Account a = mState.account(s.user);
		String why = null;
		if (c == null) why = "배정된 콜이 아닙니다.";
		else if (r.mPrice <= 0) why = "금액이 없습니다.";
		else if (!"TS".equals(r.mType) && !"TG".equals(r.mType)) why = "처리 구분이 올바르지 않습니다.";
		else if ("TS".equals(r.mType) && a.remain < r.mPrice) why = "잔액이 부족합니다. (잔액 " + a.remain + "원)";
		if (why != null) {
			s.send(new nrCashProc(false, r.mOrdSeq, c != null ? c.o.mGsCash : 0, c != null ? c.o.mStoreCash : 0,
					a.remain, why));
			return;
		}
		int p = "TG".equals(r.mType) ? r.mPrice : -r.mPrice;
		a.remain += p;
		c.o.mGsCash += p;
		c.o.mStoreCash -= p;
		s.send(new nrCashProc(true, r.mOrdSeq, c.o.mGsCash, c.o.mStoreCash, a.remain, "캐쉬처리가 완료되었습니다."));
	}

	private void receipt(Session s, int seq) {
		Call c = mState.call(seq);
		List<receipt> l = new ArrayList<receipt>();
		if (c != null) {
			Store st = mState.storeOf(c.o);
			for (AuthRec a : c.auths) {
				if (!a.isCard()) continue;
				receipt r = new receipt();
				r.mStName = st != null && st.name != null ? st.name : c.o.FROM;
				r.mStBizId = st != null && st.bizId != null ? st.bizId : c.o.BIZID;
				r.mStCeo = st != null ? st.ceo : null;
				r.mStTel = st != null && st.tel != null ? st.tel : c.o.FROMTEL;
				r.mStAddr = st != null && st.addr != null ? st.addr : c.o.FROMADDR;
				r.mMmNo = st != null ? st.mmNo : null;
				r.mMmCat = st != null ? terminalOf(st, a) : null;
				r.mUdId = st != null ? st.udId : null;
				r.mVanInfo = a.van;
				r.mPayment = a.isCancel() ? "2" : "1";
				r.mAuthNo = a.authNo;
				r.mAuthTime = a.authDate;
				r.mCardNo = a.cardNo;
				r.mIsName = a.isName;
				r.mAcName = a.acName;
				r.mHal = a.hal != null ? a.hal : "00";
				r.mTotal = a.total;
				l.add(r);
			}
		}
		s.send(new nrReceipt(seq, l));
	}

	/**
	 * The terminal of the VAN that made an approval: the store's second (catId2) when the record's
	 * van is the store's van2. The app's own card screen records its approvals as UDID: it pays
	 * through the second VAN (OrdInfoActivity.callHtIsp) unless one of the store's VANs is UDID
	 * (callUdid, at the first terminal).
	 */
	private static String terminalOf(Store st, AuthRec a) {
		boolean second = a.van != null && a.van.equalsIgnoreCase(st.van2);
		if ("UDID".equalsIgnoreCase(a.van))
			second = !"UDID".equalsIgnoreCase(st.van) && !"UDID".equalsIgnoreCase(st.van2);
		return second && st.catId2 != null && st.catId2.length() > 0 ? st.catId2 : st.catId;
	}

	/** A mobile payment request goes to the customer; it stays unpaid until customerPaid. */
	private void ppayReq(Session s, nnPpayReq r) {
		Call c = mine(s, r.mOrdSeq);
		if (c == null) return;
		String hp = r.mHp != null && r.mHp.length() > 0 ? r.mHp : c.o.TOTEL;
		if (hp == null || hp.length() == 0 || r.mPrice <= 0 || c.o.PPAY) {
			c.o.CHARGE = payState.reqFail;
		} else {
			c.o.CHARGE = payState.req;
			c.ppayPrice = r.mPrice;
		}
		s.send(new nrGstPay(c.o.nSEQ, c.o.CHARGE, c.o.PPAY));
	}

	private void ppayCancel(Session s, int seq) {
		Call c = mine(s, seq);
		if (c == null) {
			s.send(new nrPpayCancel(false, seq, "배정된 콜이 아닙니다."));
			return;
		}
		String msg;
		if (c.o.PPAY) {
			c.o.PPAY = false;
			c.o.CHARGE = payState.authCancel;
			msg = "승인취소되었습니다.";
		} else if (c.o.CHARGE == payState.req) {
			c.o.CHARGE = payState.none;
			msg = "결제요청이 취소되었습니다.";
		} else {
			s.send(new nrPpayCancel(false, seq, "취소할 결제가 없습니다."));
			return;
		}
		c.ppayPrice = 0;
		s.send(new nrPpayCancel(true, seq, msg));
		s.send(new nrGstPay(seq, c.o.CHARGE, c.o.PPAY));
	}

	private void pushAllAs() {
		if (mState.data.cfg.AllAs) broadcast(new nrAllAs(mState.allAssigned()));
	}

	// ---- office side, for tests and runs ----

	/** A new call comes in: kept as waiting and pushed to every logged-in rider (nrNew). Returns its sequence. */
	public int pushNew(Ord o) {
		synchronized (mState) {
			Call c = mState.addCall(o, true, DispatchState.now());
			broadcast(new nrNew(c.o));
			return c.o.nSEQ;
		}
	}

	/** Office notice to every logged-in rider. */
	public void pushNotice(String msg) {
		synchronized (mState) {
			broadcast(new nrNotice(msg));
		}
	}

	/** Office notice to one rider (kept for its next message request when it is not connected). */
	public void pushNotice(String user, String msg) {
		synchronized (mState) {
			sendOrKeep(user, new nrNotice(msg));
		}
	}

	/** The store of a call writes to its rider (nrMsg). False when nobody holds the call. */
	public boolean storeMessage(int seq, String msg) {
		synchronized (mState) {
			Call c = mState.call(seq);
			if (c == null || c.rider == null) return false;
			crMsg m = new crMsg(mState.nextMsgSeq(), DispatchState.now(), msg, crMsgType.st2cr);
			c.o.addCrMsg(m);
			sendOrKeep(c.rider, new nrMsg(seq, m.mSeq, m.mTime, m.mMsg, m.mType));
			return true;
		}
	}

	/** The office asks a rider to take a waiting call (nrAskAssign). */
	public boolean askAssign(int seq, String user) {
		synchronized (mState) {
			Call c = mState.call(seq);
			if (c == null || !c.isWaiting() || mState.account(user) == null) return false;
			c.askAssignUser = user;
			c.askReceived = false;
			sendTo(user, new nrAskAssign(seq));
			return true;
		}
	}

	/** The office withdraws its assign request; the call leaves the rider's new list. */
	public boolean cancelAskAssign(int seq) {
		synchronized (mState) {
			Call c = mState.call(seq);
			if (c == null || c.askAssignUser == null) return false;
			String u = c.askAssignUser;
			c.askAssignUser = null;
			sendTo(u, new nrAskAssignCancel(seq));
			return true;
		}
	}

	/** The office asks a rider to take over a call another rider holds (nrAskGsChange). */
	public boolean askGsChange(int seq, String toUser) {
		synchronized (mState) {
			Call c = mState.call(seq);
			Account to = mState.account(toUser);
			if (c == null || c.rider == null || c.isDone() || c.cancelled || to == null || toUser.equals(c.rider))
				return false;
			Account from = mState.account(c.rider);
			c.askGsUser = toUser;
			c.askReceived = false;
			sendTo(toUser, new nrAskGsChange(c.asSeq, seq, c.o.FROM, c.o.TO, from.gsSeq, to.gsSeq));
			return true;
		}
	}

	/** The call is cancelled (cancel, cancelLocal or cancelStore); every rider hears it. */
	public boolean cancelCall(int seq, changeState reason) {
		synchronized (mState) {
			Call c = mState.call(seq);
			if (c == null || c.cancelled || c.isDone()) return false;
			c.cancelled = true;
			broadcast(new nrStateChange(seq, reason, null));
			pushAllAs();
			return true;
		}
	}

	/** The store sets a ready delay (storeDelay1/2) or the card flag (setCard/cancelCard) of a call. */
	public boolean storeState(int seq, changeState state) {
		synchronized (mState) {
			Call c = mState.call(seq);
			if (c == null) return false;
			if (state == changeState.setCard || state == changeState.cancelCard) c.o.CARD = state == changeState.setCard;
			else if (state == changeState.storeDelay1 || state == changeState.storeDelay2) c.o.READY = state;
			else return false;
			if (c.rider != null) sendTo(c.rider, new nrStateChange(seq, state, null));
			else broadcast(new nrStateChange(seq, state, null));
			return true;
		}
	}

	/** The office edits a call's pay (which 1) or price (which 2); its rider (or everyone) hears it. */
	public boolean editCall(int seq, int which, int value) {
		synchronized (mState) {
			Call c = mState.call(seq);
			if (c == null || (which != 1 && which != 2)) return false;
			c.editPrev = DispatchState.copy(c.o);
			if (which == 1) c.o.PAY = value;
			else c.o.PRICE = value;
			editItem it = new editItem();
			it.mOrdSeq = seq;
			it.mWhich = which;
			it.mIntVal1 = value;
			nrData d1 = new nrEditCall(Collections.singletonList(it));
			nrData d2 = new nrCallEdit(Collections.singletonList(c.o), Collections.singletonList(c.editPrev), false);
			if (c.rider != null) {
				sendTo(c.rider, d1);
				sendTo(c.rider, d2);
			} else {
				broadcast(d1);
				broadcast(d2);
			}
			return true;
		}
	}

	/** The customer pays the requested prepaid amount: the call becomes paid (nrGstPay to its rider). */
	public boolean customerPaid(int seq) {
		synchronized (mState) {
			Call c = mState.call(seq);
			if (c == null || c.o.CHARGE != payState.req) return false;
			c.o.PPAY = true;
			c.o.CHARGE = payState.card;
			c.o.PAY = c.ppayPrice;
			if (c.rider != null) sendTo(c.rider, new nrGstPay(seq, c.o.CHARGE, c.o.PPAY));
			return true;
		}
	}

	/** The office state rows of the new list (nrOfcState), to every rider now and at each login. */
	public void setOfficeState(List<ofcStateItem> items) {
		synchronized (mState) {
			mOfcState = items != null ? new ArrayList<ofcStateItem>(items) : null;
			broadcast(new nrOfcState(mOfcState));
		}
	}

	/** Location reports on (interval seconds) or off for a rider. */
	public void setGps(String user, boolean on, int interval) {
		synchronized (mState) {
			sendTo(user, on ? new nrStartGps(interval) : new nrStopGps());
		}
	}

	/** The office ends a rider's login (nrLogout) and closes its connection. */
	public void logout(String user, String msg) {
		synchronized (mState) {
			for (Session s : mSessions) {
				if (user.equals(s.user)) {
					s.send(new nrLogout(msg));
					s.user = null;
					s.close();
				}
			}
		}
	}

	/** Closes every app connection without a word, as a network drop would. */
	public void dropConnections() {
		for (Session s : mSessions)
			s.close();
	}

	// ---- what the state holds, for tests ----

	/** A copy of a call as the office holds it, or null. */
	public Ord getCall(int seq) {
		synchronized (mState) {
			Call c = mState.call(seq);
			return c != null ? DispatchState.copy(c.o) : null;
		}
	}

	/** Rider holding the call, or null. */
	public String getRider(int seq) {
		synchronized (mState) {
			Call c = mState.call(seq);
			return c != null ? c.rider : null;
		}
	}

	public boolean isCancelled(int seq) {
		synchronized (mState) {
			Call c = mState.call(seq);
			return c != null && c.cancelled;
		}
	}

	public long getRemain(String user) {
		synchronized (mState) {
			Account a = mState.account(user);
			return a != null ? a.remain : 0;
		}
	}

	/** Sets a rider's balance. */
	public void setRemain(String user, long remain) {
		synchronized (mState) {
			Account a = mState.account(user);
			if (a != null) a.remain = remain;
		}
	}

	/** Last location report of a rider: {lon, lat, on (1/0), count}, or null. */
	public double[] getLocation(String user) {
		synchronized (mState) {
			Account a = mState.account(user);
			return a != null ? new double[] { a.lon, a.lat, a.locOn ? 1 : 0, a.locCount } : null;
		}
	}

	/** Whether the rider confirmed that the office's request about the call reached it (nnCheckRecv). */
	public boolean askReceived(int seq) {
		synchronized (mState) {
			Call c = mState.call(seq);
			return c != null && c.askReceived;
		}
	}

	public List<String> getOfficeInbox() {
		synchronized (mState) {
			return new ArrayList<String>(mState.officeInbox);
		}
	}

	public List<String> getRefusals() {
		synchronized (mState) {
			return new ArrayList<String>(mState.refusals);
		}
	}

	/** Every request read so far, in order. */
	public List<nnData> getReceived() {
		synchronized (mState) {
			return new ArrayList<nnData>(mReceived);
		}
	}

	public boolean isLoggedIn(String user) {
		return isOnline(user);
	}
}
