/*
 * Checks how the service's client keeps its link to the server. It covers re-login and the list
 * request after a dropped connection, no reconnect after the office logs the rider out, and the
 * logout menu stopping the service and exiting. It also covers alive checks, both answered and
 * unanswered. Most tests search what AppRun.server received from a count taken just before the
 * event. The last two build a GsCli2 directly with short timings; one of them runs against a
 * socket that reads but never answers.
 */
package ttt.htong.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import java.io.DataInputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.Permission;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import nn.cli.GsSrvInfo;
import nn.cli.clientConfig;
import nn.srv.nnAlive;
import nn.srv.nnData;
import nn.srv.nnType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import ttt.bestcall.gs.AppRun;
import ttt.bestcall.gs.Main;
import ttt.bestcall.gs.R;
import ttt.htong.gs.Global;

/** Job 3: the service keeps the connection (alive checks, reconnect and re-login), logout, close. */
@RunWith(RobolectricTestRunner.class)
public class ServiceJobsTest {
	@SuppressWarnings("unchecked")
	private final ActivityController<Main>[] main = new ActivityController[1];
	private GsCli2 cli;
	/**
	 * A socket that reads but never writes; it is closed after the test so its threads end.
	 */
	private ServerSocket silent;

	@After
	public void close() throws Exception {
		// The client is closed before the socket it may be using, then AppRun is stopped.
		if (cli != null)
			cli.close();
		if (silent != null)
			silent.close();
		AppRun.stop();
	}

	private void login(String id, String pw) throws Exception {
		AppRun.login(AppRun.launch(main).get(), id, pw, () -> Global.Login.IsLogin);
	}

	/** Index of the first request of the type the server read at or after from, else -1. */
	private static int sent(int from, int type) {
		// Scans from index from, so a caller can ask for a type that comes strictly after an
		// earlier match.
		List<nnData> l = AppRun.server.getReceived();
		for (int i = from; i < l.size(); i++)
			if (l.get(i).getType() == type)
				return i;
		return -1;
	}

	/** Runs r and the main looper with System.exit trapped; true when the app called it. */
	@SuppressWarnings("removal")
	private static boolean exits(Runnable r) {
		final boolean[] exit = new boolean[1];
		SecurityManager old = System.getSecurityManager();
		// Allows every permission except exit, which is recorded and refused with a
		// SecurityException so the JVM keeps running.
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission p) {
			}

			public void checkExit(int status) {
				exit[0] = true;
				throw new SecurityException("exit " + status);
			}
		});
		// Idling the main looper inside the trap also catches an exit posted by r rather than
		// called in it; the refused exit's exception is swallowed, since exit[0] already records
		// it.
		try {
			r.run();
			shadowOf(Looper.getMainLooper()).idle();
		} catch (SecurityException e) {
		} finally {
			// The previous manager is put back even when the trap fired.
			System.setSecurityManager(old);
		}
		return exit[0];
	}

	private static boolean stopRequested() {
		// Reads only the next stopped-service intent, which must name GsDataService.
		Intent i = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStoppedService();
		return i != null && GsDataService.class.getName().equals(i.getComponent().getClassName());
	}

	@Test
	public void droppedConnectionReconnectsLogsInAgainAndListsAnswer() throws Exception {
		login("test01", "1234");
		// Requests before this count belong to the first login and are not searched.
		final int n = AppRun.server.getReceived().size();
		AppRun.server.dropConnections();
		AppRun.waitFor("re-login and lists", 20000, () -> {
			int re = sent(n, nnType.RELOGIN);
			// The re-login must come first, then the order list after it, and the server must see
			// test01 logged in again.
			return re >= 0 && sent(re, nnType.Req.ORDLIST) > re && AppRun.server.isLoggedIn("test01");
		});
		assertEquals("재로그인하였습니다.", ShadowToast.getTextOfLatestToast());
		assertTrue(Global.Login.IsLogin);
	}

	@Test
	public void officeLogoutShowsMessageStopsAndDoesNotReconnect() throws Exception {
		login("test01", "1234");
		final int n = AppRun.server.getReceived().size();
		AppRun.server.logout("test01", "사무실에서 로그아웃했습니다.");
		AppRun.waitFor("logout message", 10000, () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "로그아웃".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("사무실에서 로그아웃했습니다.", shadowOf(dlg).getMessage().toString());
		assertTrue(Global.Login.ForceLogout);
		assertFalse(Global.Login.IsLogin);
		// a reconnect would have logged in again by now: wait out the reconnect interval and the close wait
		long end = System.currentTimeMillis() + 1000 * (3 + 3 + 2);
		// Ends early if a re-login shows up, so the assertion below fails at once instead of after
		// the full wait.
		AppRun.waitFor("reconnect window", 20000, () -> System.currentTimeMillis() > end || sent(n, nnType.RELOGIN) >= 0);
		assertEquals(-1, sent(n, nnType.RELOGIN));
		assertFalse(AppRun.server.isLoggedIn("test01"));

		// Confirming the logout message must both exit the app and ask to stop the service.
		assertTrue(exits(() -> dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick()));
		assertTrue(stopRequested());
	}

	@Test
	public void logoutMenuStopsServiceAndExits() throws Exception {
		login("test02", "5678");
		assertTrue(exits(() -> Shadow.<ShadowActivity>extract(main[0].get()).clickMenuItem(R.id.menu_logout)));
		assertTrue(stopRequested());
		assertTrue(main[0].get().isFinishing());
		// the system destroys the stopped service: its connection closes
		AppRun.service.destroy();
		AppRun.service = null;
		AppRun.waitFor("rider gone", 10000, () -> !AppRun.server.isLoggedIn("test02"));
	}

	/** GsCli2 as the service makes it, with the timings of client.xml made short. */
	private void shortCli(GsSrvInfo to) {
		Application app = RuntimeEnvironment.getApplication();
		// Intervals of 1 and short thread waits, so alive checks and reconnects happen within the
		// test's waits.
		clientConfig cfg = clientConfig.fromString("<client><SelectInterval>1</SelectInterval>"
				+ "<ServerAliveInterval>1</ServerAliveInterval><ReconnectInterval>1</ReconnectInterval>"
				+ "<ThreadWait>50</ThreadWait><ThreadMaxWait>2</ThreadMaxWait></client>");
		cli = new GsCli2(cfg, app);
		cli.setSH(new ServiceHandler(cli, app, new NotiManager(app, "test")));
		// Set before connect, so the logins the tests wait for carry test02.
		Global.Login.User = "test02";
		Global.Login.Pw = "5678";
		// With no target given, the server address comes from AppRun.server's info URL through
		// getSrvMs2.
		assertTrue(cli.connect(to != null ? to : cli.getSrvMs2(AppRun.server.getInfoUrl())));
	}

	@Test
	public void answeredAliveChecksKeepTheConnection() throws Exception {
		AppRun.startServer();
		final int n = AppRun.server.getReceived().size();
		shortCli(null);
		AppRun.waitFor("two alive checks", 15000, () -> {
			int a = sent(n, nnType.ALIVE);
			// Two ALIVE requests after the count, the second one coming after the first.
			return a >= 0 && sent(a + 1, nnType.ALIVE) > a;
		});
		assertTrue(Global.Login.IsLogin);
		int re = sent(n, nnType.RELOGIN);
		assertTrue(re >= 0);
		// A single RELOGIN after the count: the connection never dropped and logged in again.
		assertEquals("one login on one connection", -1, sent(re + 1, nnType.RELOGIN));
		assertTrue(cli.isConnected());
	}

	@Test
	public void unansweredAliveCheckReconnects() throws Exception {
		silent = new ServerSocket(0);
		final List<nnData> read = new CopyOnWriteArrayList<nnData>();
		final AtomicInteger conns = new AtomicInteger();
		// Accept loop: counts each connection and gives it a reader thread; the loop ends when the
		// socket is closed.
		new Thread(() -> {
			try {
				while (true) {
					final Socket s = silent.accept();
					conns.incrementAndGet();
					new Thread(() -> {
						try {
							DataInputStream in = new DataInputStream(s.getInputStream());
							while (true) {
								// Each frame is a four-byte big-endian length followed by that
								// many UTF-8 bytes of a serialized nnData; nothing is ever written
								// back.
								byte[] b = new byte[in.readInt()];
								in.readFully(b);
								read.add(nnData.desr(new String(b, "UTF-8")));
							}
						} catch (Exception e) {
						}
					}).start();
				}
			} catch (Exception e) {
			}
		}).start();
		GsSrvInfo si = new GsSrvInfo();
		si.mAddr = "127.0.0.1";
		si.mPort = silent.getLocalPort();
		Global.Login.IsLogin = true; // a logged-in rider's connection
		shortCli(si);
		// Two connections and three messages: the login, an alive check left unanswered, and the
		// login on the new connection.
		AppRun.waitFor("reconnect", 15000, () -> conns.get() >= 2 && read.size() >= 3);
		assertEquals(nnType.RELOGIN, read.get(0).getType());
		assertTrue(read.get(1) instanceof nnAlive);
		assertEquals(nnType.RELOGIN, read.get(2).getType());
	}
}
