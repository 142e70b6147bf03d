/*
 * Runs the data service's side of login and message relay on the main looper. A screen's login, or
 * tryAutoLogin, sets the pending login and fetches server info on a worker thread. GsCli2 then
 * connects and calls handleCliEvent, which sends the login, and handleRequest receives the reply
 * and every later server message. The volatile fields are shared between the main, login and
 * network threads, and mClients is guarded by its own lock.
 */
package ttt.htong.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;

import java.util.ArrayList;

import nn.cli.GsSrvInfo;
import nn.srv.nnData;
import nn.srv.nnLogin;
import nn.srv.nnReLogin;
import nn.srv.nnType;
import nn.srv.nrAssign;
import nn.srv.nrData;
import nn.srv.nrLogin;
import nn.srv.nrLogout;
import nn.srv.nrReLogin;
import nn.util.logUtil;

import ttt.htong.data.config;
import ttt.htong.gs.Global;

/**
 * The data service's handler. From the screens (Global.Service.sendToService): 100 registers and
 * 101 unregisters the replyTo messenger, 200 logs in with a dsLogin, and MSG_REQUEST's nnData is
 * written to the server. To the registered screens (CliHandler): 200 connect failed,
 * 201 logged in (request the lists), 202 open the login screen, 300 an nrData from the server,
 * 302 a newer version is needed, 303 the server-info page refused (mMsg), 304 no server info.
 */
public class ServiceHandler extends Handler {
	private final GsCli2 mCli;
	private final Context mCtx;
	private final NotiManager mNM;
	private final String mSrvInfoUrl;
	/**
	 * Messengers of the registered screens. Every access is synchronized on this list, because the
	 * network thread sends through it while the main thread adds and removes entries.
	 */
	private final ArrayList<Messenger> mClients = new ArrayList<Messenger>();
	// rings (and notifies) for new calls once their penalty delay has passed
	private final CallAlarm mCallAlarm;

	// Login waiting for its connect and reply; mScreenLogin when it came from the login screen
	// (else it is tryAutoLogin's re-login).
	private volatile dsLogin mPending = null;
	private volatile boolean mScreenLogin = false;
	private volatile String mDeviceId = null;

	public ServiceHandler(GsCli2 cli, Context ctx, NotiManager nm) {
		// Bound to the main looper, so handleMessage and the Runnable posted from handleRequest
		// run on the main thread, whichever thread created the handler.
		super(Looper.getMainLooper());
		mCli = cli;
		mCtx = ctx;
		mNM = nm;
		mSrvInfoUrl = config.fromAsset(ctx, "config.xml").SrvInfoUrl;
		mCallAlarm = new CallAlarm(ctx);
		mCallAlarm.start();
	}

	/** The service ends: the new-call alarm stops. */
	public void close() {
		mCallAlarm.close();
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 100:
			if (msg.replyTo != null) {
				synchronized (mClients) {
					// Duplicate registrations are ignored, so a screen that registers twice still
					// gets each reply only once.
					if (!mClients.contains(msg.replyTo))
						mClients.add(msg.replyTo);
				}
				// A screen that comes up while a login runs waits for its reply.
				if (Global.Login.IsLogin)
					send(msg.replyTo, 201, null);
				else if (mPending == null)
					send(msg.replyTo, 202, null);
			}
			break;
		case 101:
			synchronized (mClients) {
				mClients.remove(msg.replyTo);
			}
			break;
		case 200:
			login((dsLogin)msg.obj, true);
			break;
		case Global.Service.MSG_REQUEST:
			if (msg.obj instanceof nnData)
				mCli.writeUTF(msg.obj.toString());
			break;
		default:
			super.handleMessage(msg);
		}
	}

	/**
	 * After the service was restarted by the system: logs in again with the saved id and
	 * password, if any.
	 */
	public void tryAutoLogin() {
		String user = Global.Login.User;
		String pw = Global.Login.Pw;
		// The saved files are read only when the in-memory login is incomplete and saving is
		// enabled. Empty or missing credentials end the attempt without any message to the
		// screens.
		if ((user == null || pw == null) && Global.pref.saveLogin) {
			user = Global.util.readFileText(mCtx.getFilesDir() + Global.pref.idfile, true);
			pw = Global.util.readFileText(mCtx.getFilesDir() + Global.pref.pwfile, true);
		}
		if (user == null || user.length() == 0 || pw == null || pw.length() == 0) {
			logUtil.w("ServiceHandler.tryAutoLogin: no saved login.");
			return;
		}
		login(new dsLogin(user, pw, Global.util.getDeviceId(mCtx)), false);
	}

	/**
	 * Reads the server-info page, then connects; the login goes out on the connect event.
	 */
	private void login(final dsLogin dl, final boolean fromScreen) {
		// The state is set before the thread starts, so the connect event, which may arrive on
		// another thread, finds mPending and mScreenLogin already filled.
		Global.Login.User = dl.User;
		Global.Login.Pw = dl.Pw;
		mDeviceId = dl.DeviceId;
		mScreenLogin = fromScreen;
		mPending = dl;
		new Thread(new Runnable() {
			public void run() {
				// No info gives 304 and a refusal gives 303. A server version code of 12 against
				// an app at 10 gives 302. Only a check that passes goes on to connect.
				GsSrvInfo info = mCli.getSrvMs2(mSrvInfoUrl);
				if (info == null)
					loginFailed(304, null);
				else if (!info.mSuc)
					loginFailed(303, info);
				else if (info.mVerCode > appVersionCode())
					loginFailed(302, info);
				else
					mCli.connect(info);
			}
		}, "GsLogin").start();
	}

	private void loginFailed(int what, GsSrvInfo info) {
		logUtil.w("ServiceHandler.loginFailed: " + what);
		boolean screen = mScreenLogin;
		mPending = null;
		Global.Login.IsLogin = false;
		// A login from the screen reports its exact failure code; a background re-login reports
		// 202, so the screens open the login form.
		sendToClients(screen ? what : 202, info);
	}

	private int appVersionCode() {
		try {
			return mCtx.getPackageManager().getPackageInfo(mCtx.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			Log.e("ServiceHandler", "appVersionCode", e);
			// Returning 0 on failure means any server version code above 0 refuses the login with
			// 302.
			return 0;
		}
	}

	/**
	 * Called by GsCli2 on each connect. On a connect the pending login (or, after a dropped
	 * connection, a re-login) is sent.
	 */
	public void handleCliEvent(GsCliEvent ev) {
		logUtil.w("ServiceHandler.handleCliEvent: " + ev);
		dsLogin p = mPending;
		switch (ev) {
		case CONNECTED:
		case RECONNECTED:
			mNM.cancel(NotiManager.NOTI_DEFAULT);
			// A login started from the screen sends nnLogin; otherwise, with a known user, an
			// nnReLogin restores the session after an automatic or dropped connect.
			if (p != null && mScreenLogin)
				mCli.writeUTF(new nnLogin(p.User, p.Pw, p.DeviceId).toString());
			else if (Global.Login.User != null)
				mCli.writeUTF(new nnReLogin(Global.Login.User, Global.Login.Pw, mDeviceId).toString());
			break;
		case CONNFAILED:
		case RECONNFAILED:
			// A failed connect during a pending login ends it with code 200; without a pending
			// login it only shows the reconnecting notice.
			if (p != null)
				loginFailed(200, null);
			else
				mNM.show(NotiManager.NOTI_DEFAULT, "서버 연결이 끊어져 다시 연결하고 있습니다.");
			break;
		}
	}

	/**
	 * Called by GsCli2's network thread with each reply; the login replies set the login state,
	 * then every reply goes to the screens.
	 */
	public void handleRequest(nrData res) {
		switch (res.dataType) {
		case nnType.LOGIN:
		case nnType.RELOGIN:
			mPending = null;
			// The reply's class follows its dataType, so the cast pairs LOGIN with nrLogin and
			// RELOGIN with nrReLogin.
			boolean ok = res.dataType == nnType.LOGIN ? ((nrLogin)res).RESULT : ((nrReLogin)res).RESULT;
			if (ok)
				mCli.setAutoMode();
			else
				Global.Login.IsLogin = false;
			break;
		case nnType.LOGOUT:
			// The server ended this login: no reconnect.
			Global.Login.ForceLogout = true;
			Global.Login.IsLogin = false;
			String m = ((nrLogout)res).mMsg;
			mNM.show(NotiManager.NOTI_LOGOUT, m != null && m.length() > 0 ? m : "로그아웃되었습니다.");
			break;
		case nnType.ASSIGN:
			if (((nrAssign)res).RESULT)
				mCallAlarm.removeAssign(((nrAssign)res).ORDER);
			break;
		case nnType.STARTGPS:
		case nnType.STOPGPS:
			// The office turns the location reports on or off; the listener is (un)registered on
			// the main thread.
			final boolean gpsOn = res.dataType == nnType.STARTGPS;
			post(new Runnable() {
				public void run() {
					if (gpsOn) Global.Gps.create(mCtx, mCli);
					else Global.Gps.stop();
				}
			});
			break;
		}
		// Every reply, the login replies handled above included, goes to the call alarm and then
		// to all screens as what 300.
		mCallAlarm.push(res);
		sendToClients(300, res);
	}

	private void sendToClients(int what, Object obj) {
		Messenger[] cs;
		synchronized (mClients) {
			// The list is copied under the lock and sent outside it, so send can remove a dead
			// screen without changing the list being walked.
			cs = mClients.toArray(new Messenger[mClients.size()]);
		}
		for (Messenger c : cs)
			send(c, what, obj);
	}

	private void send(Messenger c, int what, Object obj) {
		try {
			c.send(Message.obtain(null, what, obj));
		} catch (Exception e) {
			// The screen is gone.
			Log.e("ServiceHandler.send", "", e);
			synchronized (mClients) {
				mClients.remove(c);
			}
		}
	}
}
