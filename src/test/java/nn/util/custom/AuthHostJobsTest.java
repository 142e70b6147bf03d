/*
 * Drives three screens under Robolectric against the server and data service that AppRun sets up.
 * The payment test logs in, opens a new call and presses its card button so the app starts the
 * external payment app. It then opens result links carrying that call's number and checks what the
 * server received and what the call's charge became. After each test, close resets the static
 * reader type and AppRun state, so the next test starts from a new launch and login.
 */
package nn.util.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import nn.com.cdReaderType;
import nn.com.payState;
import nn.srv.Ord;
import nn.srv.nnCdAuthInfo2;
import nn.srv.nnData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import ttt.bestcall.gs.AppRun;
import ttt.bestcall.gs.Main;
import ttt.bestcall.gs.R;
import ttt.htong.gs.CardRegInput;
import ttt.htong.gs.Global;
import ttt.htong.gs.SwipeReturn;

/** Jobs: the payment app's result link (auth host), the card registration form, the swipe return screen. */
@RunWith(RobolectricTestRunner.class)
public class AuthHostJobsTest {
	/**
	 * One-slot array through which AppRun.launch stores the Main controller it builds.
	 */
	@SuppressWarnings("unchecked")
	private final ActivityController<Main>[] main = new ActivityController[1];

	@After
	public void close() {
		// The reader type is static, so a value set by one test would otherwise carry over to
		// later tests in the same JVM.
		Global.CrCfg.CdType = cdReaderType.none;
		AppRun.stop();
	}

	/**
	 * Percent-encoded query of a card result link. With cardCashSe=CARD the approval goes out as
	 * bcRequest, and the test expects mIsName to equal the decoded issuCmpnyNm.
	 */
	private static final String CARD = "cardCashSe=CARD&delngSe=1&setleMessage=%EC%A0%95%EC%83%81"
			+ "&cardNo=941012******3456&instlmtMonth=00&issuCmpnyNm=%EB%B9%84%EC%94%A8&puchasCmpnyNm=%EB%B9%84%EC%94%A8";

	/** A new call of the JTNET store, opened; its card button hands the payment to the JTNET app. */
	private static int startPayment(Main m) throws Exception {
		Ord o = new Ord();
		o.FROM = "중앙치킨";
		o.FROMSEQ = "S001";
		o.TO = "중구 소공로 70";
		o.PRICE = 3500;
		o.BIZID = "1234567890";
		OrdInfoActivity oi = AppRun.openNew(m, o);
		// openNew has pushNew set nSEQ, so the number is read only after that call.
		int seq = o.nSEQ;
		oi.findViewById(R.id.oid_btn_hpay).performClick();
		// The card button first shows a confirmation dialog, and its positive button starts the
		// payment app.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Each poll takes one started intent off the queue. The wait passes when an intent targets
		// the payment app's scheme and carries this call's number as aditInfo, the value the
		// result link must echo back.
		AppRun.waitFor("JTNET app", 10000, () -> {
			Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			return i != null && String.valueOf(i.getDataString()).startsWith("fpispjtnet://default?")
					&& i.getDataString().contains("&aditInfo=" + seq + "&");
		});
		return seq;
	}

	/** The link the JTNET app opens with its result (the callbackAppUrl OrdInfoActivity gives it). */
	private static Activity openLink(int seq, String ok, String authNo, String result) {
		// aditInfo ties the result to the call, and confmNo is the approval number the server
		// record is later looked up by. setleSuccesAt O or X decides whether anything is recorded.
		Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse("tttschmauthdata://default?" + result
				+ "&setleSuccesAt=" + ok + "&confmNo=" + authNo + "&aditInfo=" + seq + "&confmDe=260801&confmTime=123000"));
		// Resolving the intent first checks that the manifest routes this link scheme to
		// AuthHostActivity, not just that the activity can be built by hand.
		ResolveInfo ri = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(it, 0);
		assertNotNull("no activity takes the link", ri);
		assertEquals(AuthHostActivity.class.getName(), ri.activityInfo.name);
		// The activity handles the link during setup, and callers then check that it finishes
		// itself.
		return Robolectric.buildActivity(AuthHostActivity.class, it).setup().get();
	}

	/** The approvals numbered authNo that the server received. */
	private static List<nnCdAuthInfo2> sent(String authNo) {
		List<nnCdAuthInfo2> l = new ArrayList<nnCdAuthInfo2>();
		for (nnData d : AppRun.server.getReceived())
			if (d.getClass() == nnCdAuthInfo2.class && authNo.equals(((nnCdAuthInfo2) d).mAuthNo))
				l.add((nnCdAuthInfo2) d);
		return l;
	}

	@Test
	public void paymentResultLinkRecordsApprovalOfTheCall() throws Exception {
		// Login waits until call 1003 from the server's data is on the phone, so the lists are
		// loaded before a call is pushed.
		Main m = AppRun.login(AppRun.launch(main).get(), "test01", "1234", () -> Global.Data.getOrd(1003) != null);
		// hpay makes the call's card button hand the payment to the external app.
		Global.CrCfg.CdType = cdReaderType.hpay;
		int seq = startPayment(m);

		// a payment that failed is not recorded
		assertTrue(openLink(seq, "X", "11111111", CARD).isFinishing());
		// the approval goes to the server and marks the call paid by card
		assertTrue(openLink(seq, "O", "30012345", CARD).isFinishing());
		// Sending is asynchronous, so the test turns the looper until the server holds the
		// approval.
		AppRun.waitFor("approval at the server", 10000, () -> !sent("30012345").isEmpty());
		nnCdAuthInfo2 r = sent("30012345").get(0);
		assertEquals("bcRequest", r.mReqType);
		// mAuthDate is the link's confmDe followed by its confmTime.
		assertEquals("260801123000", r.mAuthDate);
		assertEquals("비씨", r.mIsName);
		assertEquals(3500, r.mTotal);
		assertEquals(payState.card, AppRun.server.getCall(seq).CHARGE);
		assertEquals(payState.card, Global.Data.getOrd(seq).CHARGE);
		// the same link opened once more records nothing more
		assertTrue(openLink(seq, "O", "30012345", CARD).isFinishing());

		// a cash receipt result names no issuer or purchaser
		int cash = startPayment(m);
		openLink(cash, "O", "40012345", "cardCashSe=CASH&delngSe=1&setleMessage=%EC%A0%95%EC%83%81&cardNo=010****5678");
		AppRun.waitFor("cash receipt at the server", 10000, () -> !sent("40012345").isEmpty());
		assertEquals("cashRequest", sent("40012345").get(0).mReqType);
		// There is still only one approval 30012345 after the repeated link and the cash payment,
		// so the duplicate was not sent again.
		assertEquals(1, sent("30012345").size());
	}

	@Test
	public void cardRegistrationFormReturnsTypedFields() {
		CardRegInput a = Robolectric.buildActivity(CardRegInput.class, new Intent()).setup().get();
		int[] ids = { R.id.cardinput_bizid, R.id.cardinput_name, R.id.cardinput_ceo, R.id.cardinput_birthday,
				R.id.cardinput_addr, R.id.cardinput_bizcat, R.id.cardinput_bizdetail, R.id.cardinput_tel,
				R.id.cardinput_hp };
		String[] keys = { "BIZID", "NAME", "CEO", "BIRTHDAY", "ADDR", "BIZCAT", "BIZDETAIL", "TEL", "HP" };
		// Each field gets "v" plus its index, so a key read from the wrong field shows as a
		// mismatch.
		for (int i = 0; i < ids.length; i++)
			((EditText) a.findViewById(ids[i])).setText("v" + i);
		a.findViewById(R.id.cardinput_ok).performClick();
		ShadowActivity s = shadowOf(a);
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, s.getResultCode());
		for (int i = 0; i < keys.length; i++)
			assertEquals(keys[i], "v" + i, s.getResultIntent().getStringExtra(keys[i]));
	}

	@Test
	public void swipeReturnShowsPromptAndMenu() {
		SwipeReturn a = Robolectric.buildActivity(SwipeReturn.class).setup().get();
		ViewGroup root = (ViewGroup) a.findViewById(android.R.id.content);
		// The prompt is the first child of the layout's root inside the content frame.
		TextView t = (TextView) ((ViewGroup) root.getChildAt(0)).getChildAt(0);
		assertEquals("카드를 리더기에 읽혀 주세요.", t.getText().toString());
		RoboMenu m = new RoboMenu(a);
		assertTrue(a.onCreateOptionsMenu(m));
		assertEquals("설정", m.findItem(R.id.action_settings).getTitle().toString());
		assertFalse(a.isFinishing());
	}
}
