/*
 * Plays the office's requests to a logged-in rider and answers them in the OfficeCmdDlg the app
 * opens. It then checks both the server's record of who holds each call and the app's own lists.
 * asked waits for the dialog singleton OfficeCmdDlg.INST to be showing and for a server-side
 * condition together; AppRun.stop ends each test.
 */
package ttt.htong.gs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import java.util.concurrent.Callable;

import nn.com.changeState;
import nn.srv.Ord;
import nn.srv.nnAssign;
import nn.srv.nnData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import ttt.bestcall.gs.AppRun;
import ttt.bestcall.gs.Main;
import ttt.bestcall.gs.R;

/**
 * Office commands (ask-assign, rider change) answered in the dialog the app opens. A class of its
 * own: they move calls between riders in the server's state.
 */
@RunWith(RobolectricTestRunner.class)
public class OfficeCmdJobsTest {
	@SuppressWarnings("unchecked")
	private final ActivityController<Main>[] main = new ActivityController[1];

	@Before
	public void sounds() {
		// Every media source is reported as a one-second clip with no preparation delay, so the
		// app's alert sounds can be prepared and played.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	@After
	public void close() {
		AppRun.stop();
	}

	private void login(String id, String pw, int seq) throws Exception {
		// Waits until call seq from the server's list is in the app's data, which shows the login
		// is complete.
		AppRun.login(AppRun.launch(main).get(), id, pw, () -> Global.Data.getOrd(seq) != null);
	}

	private static String text(OfficeCmdDlg d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	private static Ord call() {
		Ord o = new Ord();
		o.FROM = "중앙치킨";
		o.FROMSEQ = "S001";
		o.TO = "중구 다동길 5";
		return o;
	}

	private static OfficeCmdDlg asked(String what, Callable<Boolean> server) throws Exception {
		AppRun.waitFor(what, 10000, () -> OfficeCmdDlg.INST != null && OfficeCmdDlg.INST.isShowing() && server.call());
		return OfficeCmdDlg.INST;
	}

	@Test
	public void officeAsksAssignAndRiderChange() throws Exception {
		// The server is started first so test02's setting is in place before the rider logs in.
		AppRun.startServer().setRemain("test02", 50000);
		login("test02", "5678", 1001);
		// ask-assign: the dialog confirms receipt (nnCheckRecv); OK takes the call (nnAssign)
		assertTrue(AppRun.server.askAssign(1001, "test02"));
		OfficeCmdDlg d = asked("ask-assign", () -> AppRun.server.askReceived(1001));
		assertEquals("기사배정을 수락하시겠습니까?", text(d, R.id.txt_cmd_question));
		d.findViewById(R.id.btn_cmd_ok).performClick();
		// OK closes the dialog at once; the assignment is checked on the server afterwards.
		assertFalse(d.isShowing());
		AppRun.waitFor("assign", 10000, () -> "test02".equals(AppRun.server.getRider(1001)));

		// rider change of test01's call: refused (nnAnswer), asked again and accepted (nnGsChange)
		assertTrue(AppRun.server.askGsChange(1003, "test02"));
		d = asked("rider change", () -> AppRun.server.askReceived(1003));
		assertEquals("중구 소공로 70", text(d, R.id.txt_cmd_to));
		d.findViewById(R.id.btn_cmd_deny).performClick();
		// The refusal is recorded as rider, command and call seq joined by tabs.
		AppRun.waitFor("refusal", 10000, () -> AppRun.server.getRefusals().contains("test02\tgschg\t1003"));
		assertEquals("test01", AppRun.server.getRider(1003));

		assertTrue(AppRun.server.askGsChange(1003, "test02"));
		// askReceived(1003) is already true from the first ask, so only the dialog itself is
		// awaited.
		asked("rider change again", () -> true).findViewById(R.id.btn_cmd_ok).performClick();
		// The change counts only once the server names test02 and the call is in the app's own
		// list mMySeq.
		AppRun.waitFor("change", 10000, () -> "test02".equals(AppRun.server.getRider(1003))
				&& Global.Data.mMySeq.stream().anyMatch(o -> o.nSEQ == 1003));
	}

	@Test
	public void askWithdrawnOrCallGoneTakesNothing() throws Exception {
		login("test01", "1234", 1000);
		int a = AppRun.server.pushNew(call()), b = AppRun.server.pushNew(call());
		AppRun.waitFor("new calls", 10000, () -> Global.Data.getOrd(a) != null && Global.Data.getOrd(b) != null);
		// the office withdraws its request: the dialog closes and the call leaves the new list
		AppRun.server.askAssign(a, "test01");
		OfficeCmdDlg d = asked("ask-assign", () -> true);
		AppRun.server.cancelAskAssign(a);
		// Withdrawal alone closes the dialog, removes call a and clears INST, with no answer from
		// the rider.
		AppRun.waitFor("withdrawn", 10000, () -> !d.isShowing() && Global.Data.getOrd(a) == null);
		assertNull(OfficeCmdDlg.INST);
		// the call is cancelled while the dialog is open: OK asks for nothing
		AppRun.server.askAssign(b, "test01");
		OfficeCmdDlg d2 = asked("ask-assign", () -> true);
		AppRun.server.cancelCall(b, changeState.cancel);
		AppRun.waitFor("cancelled", 10000, () -> Global.Data.getOrd(b) == null);
		// OK is pressed after call b has left the app's data, so the app answers with a toast
		// instead of a request.
		d2.findViewById(R.id.btn_cmd_ok).performClick();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("다른 기사에게 배정요청되었거나"));
		// No assignment for either call may have reached the server.
		for (nnData r : AppRun.server.getReceived())
			assertFalse(r instanceof nnAssign && (((nnAssign) r).mOrdSeq == a || ((nnAssign) r).mOrdSeq == b));
	}
}
