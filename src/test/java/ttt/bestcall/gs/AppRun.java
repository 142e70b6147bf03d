/*
 * Helpers the job tests share to run the app end to end. launch starts the server once, starts the
 * data service, builds Main and returns the login screen Main opened. login fills the form and
 * waits, next and openNew pick up activities the app started, and stop resets what each test left
 * behind. Everything advances through waitFor, which idles the main looper and polls a condition
 * so that replies from network threads reach the UI. server and service are static and shared
 * across tests, and the server is kept for the whole JVM.
 */
package ttt.bestcall.gs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import nn.srv.Ord;
import nn.util.custom.OrdInfoActivity;
import standin.dispatch.DispatchServer;
import ttt.htong.gs.Global;
import ttt.htong.gs.LoginActivity;
import ttt.htong.service.GsDataService;

/**
 * Runs the app as the device would under Robolectric: the stand-in dispatch server on this
 * machine, the data service bound when an activity binds it, and the main looper turned while
 * the network threads work. Used by the start and by the job tests.
 */
public class AppRun {
	/**
	 * Created once by startServer and kept; stop drops its connections but not the server.
	 */
	public static DispatchServer server;
	/**
	 * Replaced by each startService and destroyed by stop.
	 */
	public static ServiceController<GsDataService> service;

	/** Starts the stand-in server from its default data file and settings (once per JVM). */
	public static synchronized DispatchServer startServer() throws Exception {
		// synchronized plus the null check make a second call return the running server instead of
		// starting another.
		if (server == null) {
			server = new DispatchServer();
			server.setQuiet(true);
			server.start();
		}
		return server;
	}

	/** Creates the data service and hands its binder to whoever binds it, as the system does. */
	public static GsDataService startService() {
		Application app = RuntimeEnvironment.getApplication();
		service = Robolectric.buildService(GsDataService.class).create();
		Intent it = new Intent(app, GsDataService.class);
		// Registering the binder for this component makes the app's bindService connect to this
		// service instance.
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, GsDataService.class), service.get().onBind(it));
		return service.get();
	}

	/** Turns the main looper until cond holds; fails after ms. */
	public static void waitFor(String what, long ms, Callable<Boolean> cond) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (true) {
			// Idling first delivers what network threads posted to the main thread, before the
			// condition is checked.
			shadowOf(Looper.getMainLooper()).idle();
			if (Boolean.TRUE.equals(cond.call()))
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what);
			// Sleeping leaves the background threads time between polls. The deadline is checked
			// only after a failed condition, so a condition true at the last poll still passes.
			Thread.sleep(20);
		}
	}

	/** The next activity the app started, built and shown; waits for it. */
	public static <T extends Activity> ActivityController<T> next(Activity from, Class<T> cls) throws Exception {
		final Intent[] it = new Intent[1];
		final Application app = RuntimeEnvironment.getApplication();
		waitFor(cls.getSimpleName() + " to start", 10000, new Callable<Boolean>() {
			public Boolean call() {
				// Each poll consumes one started intent, so intents for other activities are
				// dropped while waiting.
				Intent i = shadowOf(app).getNextStartedActivity();
				if (i != null && i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName()))
					it[0] = i;
				return it[0] != null;
			}
		});
		// setup creates, starts and resumes the activity from the intent the app used, so it sees
		// the same extras.
		return Robolectric.buildActivity(cls, it[0]).setup();
	}

	/**
	 * Ends a run as the process would: the service closes its connection, the server forgets the
	 * sessions, and the app's static state is what a new process starts with.
	 */
	public static void stop() {
		if (service != null)
			service.destroy();
		service = null;
		if (server != null)
			server.dropConnections();
		// These login and service fields are static and outlive the test, so they are set back to
		// the values a new process has.
		ttt.htong.gs.Global.Login.IsLogin = false;
		ttt.htong.gs.Global.Login.ForceLogout = false;
		ttt.htong.gs.Global.Login.User = null;
		ttt.htong.gs.Global.Login.Pw = null;
		ttt.htong.gs.Global.Service.Service = null;
		ttt.htong.gs.LoginActivity.INST = null;
		Main.INST = null;
	}

	/** Logs in as id/pw on the login screen l; waits until it closes and ready holds. */
	public static Main login(final LoginActivity l, String id, String pw, final Callable<Boolean> ready) throws Exception {
		((TextView) l.findViewById(R.id.txtid)).setText(id);
		((TextView) l.findViewById(R.id.txtpw)).setText(pw);
		l.findViewById(R.id.btnLoginOk).performClick();
		waitFor("login", 10000, new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// Login counts as done when the login screen finishes and the caller's data
				// condition holds.
				return l.isFinishing() && ready.call();
			}
		});
		return Main.INST;
	}

	/** A new call that the office pushes (o.nSEQ is then its number), opened from the new-call list of m. */
	public static OrdInfoActivity openNew(Main m, Ord o) throws Exception {
		int seq = server.pushNew(o);
		waitFor("new call", 10000, () -> Global.Data.getOrd(seq) != null);
		// The call is clicked by its index in mOrderSeq, the new-call list.
		m.onOrderClick(Global.Data.mOrderSeq.indexOf(Global.Data.getOrd(seq)));
		return next(m, OrdInfoActivity.class).get();
	}

	/** The launcher activity started as the device starts it, and the login screen it opens. */
	public static ActivityController<LoginActivity> launch(ActivityController<Main>[] main) throws Exception {
		startServer();
		startService();
		// Main starts the login screen itself, and next picks up that intent and builds the
		// screen.
		main[0] = Robolectric.buildActivity(Main.class).setup();
		return next(main[0].get(), LoginActivity.class);
	}
}
