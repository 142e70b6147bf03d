package ttt.htong.gs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import java.io.File;
import java.util.concurrent.Callable;

import nn.srv.nnData;
import nn.srv.nnReq;
import nn.srv.nnType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import ttt.bestcall.gs.AppRun;
import ttt.bestcall.gs.Main;
import ttt.bestcall.gs.R;

@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
	@SuppressWarnings("unchecked")
	private final ActivityController<Main>[] main = new ActivityController[1];

	@After
	public void close() {
		AppRun.stop();
	}

	/**
	 * Fills the id and password fields without pressing the button.
	 */
	private static void type(LoginActivity a, String id, String pw) {
		((TextView) a.findViewById(R.id.txtid)).setText(id);
		((TextView) a.findViewById(R.id.txtpw)).setText(pw);
	}

	/**
	 * True if any message the server has received so far is a request of this type; replies and
	 * other data are skipped.
	 */
	private static boolean asked(int type) {
		for (nnData d : AppRun.server.getReceived())
			if (d instanceof nnReq && d.getType() == type)
				return true;
		return false;
	}

	@Test
	public void launcherShowsLoginScreen() throws Exception {
		LoginActivity login = AppRun.launch(main).get();
		assertNotNull(login.findViewById(R.id.btnLoginOk));
		assertTrue(login.findViewById(R.id.txtid).isShown());
	}

	@Test
	public void goodLoginClosesLoginAndMainAsksForLists() throws Exception {
		final LoginActivity login = AppRun.launch(main).get();
		// Returns only after the main screen has sent both list requests, which shows the login
		// went through.
		AppRun.login(login, "test01", "1234", () -> asked(nnType.Req.ORDLIST) && asked(nnType.Req.DELIVERY));
		assertTrue(Global.Login.IsLogin);
		assertEquals("김배달", Global.Login.Name);
		assertTrue(AppRun.server.isLoggedIn("test01"));
	}

	@Test
	public void wrongPasswordShowsServerMessageAndKeepsButton() throws Exception {
		final LoginActivity login = AppRun.launch(main).get();
		type(login, "test01", "9999");
		final Button ok = (Button) login.findViewById(R.id.btnLoginOk);
		ok.performClick();
		// The button turns off at once on the click and must come back on when the refusal
		// arrives.
		assertFalse(ok.isEnabled());
		AppRun.waitFor("refusal", 10000, new Callable<Boolean>() {
			public Boolean call() {
				// Both must hold together: the button back on and a dialog shown.
				return ok.isEnabled() && ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		});
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("로그인 실패", shadowOf(dlg).getTitle().toString());
		assertFalse(shadowOf(dlg).getMessage().toString().isEmpty());
		assertFalse(login.isFinishing());
		assertFalse(Global.Login.IsLogin);
	}

	@Test
	public void emptyFieldShowsMessageAndDoesNotConnect() throws Exception {
		LoginActivity login = AppRun.launch(main).get();
		// Each empty field is caught before anything is sent: the message dialog appears at once
		// with no wait, and the server never sees test01 log in.
		type(login, "test01", "");
		login.findViewById(R.id.btnLoginOk).performClick();
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("비밀번호를 입력하지 않았습니다.", shadowOf(dlg).getMessage().toString());
		type(login, "", "1234");
		login.findViewById(R.id.btnLoginOk).performClick();
		assertEquals("아이디를 입력하지 않았습니다.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertTrue(login.findViewById(R.id.btnLoginOk).isEnabled());
		assertFalse(AppRun.server.isLoggedIn("test01"));
	}

	@Test
	public void savedLoginComesBackOnNextStart() throws Exception {
		final LoginActivity login = AppRun.launch(main).get();
		((CheckBox) login.findViewById(R.id.login_chk_save)).setChecked(true);
		AppRun.login(login, "test02", "5678", () -> true);
		// Ends the app as a restart would; the saved id and password must survive it and fill the
		// fields of the next launch.
		AppRun.stop();

		LoginActivity again = AppRun.launch(main).get();
		assertEquals("test02", ((TextView) again.findViewById(R.id.txtid)).getText().toString());
		assertEquals("5678", ((TextView) again.findViewById(R.id.txtpw)).getText().toString());
	}

	@Test
	public void untickedSaveWritesNoLogin() throws Exception {
		// saving is on at start (the default); the rider unticks it before logging in
		final LoginActivity login = AppRun.launch(main).get();
		((CheckBox) login.findViewById(R.id.login_chk_save)).setChecked(false);
		AppRun.login(login, "test01", "1234", () -> true);
		// Neither the id file nor the password file may exist under the app's files directory.
		assertFalse(new File(login.getApplicationContext().getFilesDir() + Global.pref.idfile).exists());
		assertFalse(new File(login.getApplicationContext().getFilesDir() + Global.pref.pwfile).exists());
	}
}
