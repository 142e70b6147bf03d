/*
 * Runs the payment screens against a VanHost started once for the class, and against
 * PayappCardAccountController. Both decline until a test approves. Card, cash receipt, prepaid and
 * mobile payments are opened as the app opens them, from the order screen of call 1003 or of a new
 * call. A card is typed in as key events, the way a keyboard reader does. Robolectric does not
 * deliver activity results, so handBack and cashScreen pass each result up the chain by hand, and
 * started picks out the next started activity of a class. close puts back the decline messages and
 * the globals each test changed.
 */
package ttt.pay.isp1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.widget.TextView;

import nn.com.cdReaderType;
import nn.com.payState;
import nn.srv.nnCdAuthInfo2;
import nn.srv.nnCdAuthInfo3;
import nn.srv.nnData;
import nn.util.custom.OrdInfoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.van.VanHost;
import ttt.pay.payapp.PayappCardAccountController;
import ttt.bestcall.gs.AppRun;
import ttt.bestcall.gs.Main;
import ttt.bestcall.gs.R;
import ttt.htong.gs.Global;
import ttt.htong.gs.PapReceiptActivity;
import ttt.htong.gs.PpayInput;
import ttt.pay.isp2.GlobalPay;
import ttt.pay.van.htIsp1;
import ttt.pay.van.ispCallType;
import ttt.pay.van.requestType;
import ttt.pay.van.udDbAuth;
import ttt.pay.van.vanResponse;

@RunWith(RobolectricTestRunner.class)
public class PaymentJobsTest {
	/** Track 2 of a VISA card as a keyboard reader types it (37 characters without sentinels). */
	private static final String TRACK = "4111111111111111=27121011234567890123";
	/**
	 * Static and started only once, so all tests share one host; its port goes into
	 * GlobalPay.VanPort before each test.
	 */
	private static VanHost van;

	@SuppressWarnings("unchecked")
	private final ActivityController<Main>[] main = new ActivityController[1];

	@Before
	public void open() throws Exception {
		if (van == null) {
			van = new VanHost(0);
			van.start();
		}
		// Set every time because one test points VanPort at a closed port.
		GlobalPay.VanPort = van.getPort();
	}

	@After
	public void close() {
		// Back to declining with these messages, which the first card test expects on its first
		// try.
		van.setApprove(false);
		van.setDecline("거래거절", "승인 거절 - 카드사 문의");
		Global.CrCfg.CdType = cdReaderType.none;
		PayappCardAccountController.reset();
		AppRun.stop();
		// what a new process starts with
		GlobalPay.RH = null;
		// Reader 0 again: with it the card screen closes itself at once, as the refusal test
		// checks.
		Global.pref.setReader(0);
		Global.Data.mOrderSeq.clear();
		Global.Data.mMySeq.clear();
	}

	private Main login() throws Exception {
		Main m = AppRun.login(AppRun.launch(main).get(), "test01", "1234", () -> Global.Data.getOrd(1003) != null);
		// Reader 1 after login, so the card screen opens and takes key input.
		Global.pref.setReader(1);
		return m;
	}

	/** The next activity started, as an intent (not built). */
	private static Intent started(Class<?> cls) throws Exception {
		final Intent[] it = new Intent[1];
		// While waiting, started intents that are not of cls are taken off the queue and dropped.
		AppRun.waitFor(cls.getSimpleName(), 10000, () -> {
			Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (i != null && i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName()))
				it[0] = i;
			return it[0] != null;
		});
		return it[0];
	}

	/** A keyboard reader typing a card: ';' track '?' and Enter. */
	private static void swipe(Activity a, String track2) {
		// The virtual keyboard map turns the characters into down and up key events; the Enter
		// that follows ends the read.
		KeyCharacterMap km = KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD);
		for (KeyEvent e : km.getEvents((";" + track2 + "?").toCharArray()))
			a.dispatchKeyEvent(e);
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
	}

	private static AlertDialog alert(final String title) throws Exception {
		AppRun.waitFor(title, 10000, () -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			// String.valueOf keeps a dialog with no title from throwing; only a showing dialog
			// with this exact title counts.
			return d != null && d.isShowing() && title.equals(String.valueOf(shadowOf(d).getTitle()));
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Waits until the server has the approval authNo of call 1003 in a message of cls. */
	private static void sent(Class<? extends nnData> cls, String authNo) throws Exception {
		// The fields are read by reflection, so cls must have public mAuthNo and mOrdSeq fields,
		// and only messages for call 1003 count.
		AppRun.waitFor(cls.getSimpleName(), 10000, () -> {
			for (nnData d : AppRun.server.getReceived())
				if (d.getClass() == cls && authNo.equals(cls.getField("mAuthNo").get(d))
						&& cls.getField("mOrdSeq").getInt(d) == 1003)
					return true;
			return false;
		});
	}

	/** The approval record the receipt screen was opened with. */
	private static vanResponse record(Intent receipt) {
		udDbAuth db = GlobalPay.Db.getDb(RuntimeEnvironment.getApplication());
		try {
			// Looked up by the receipt intent's AUTHSEQ extra; the database is closed even when
			// getAuth throws.
			return db.getAuth(receipt.getIntExtra("AUTHSEQ", 0));
		} finally {
			db.close();
		}
	}

	/** Card screen opened from the order screen as callHtIsp opens it, with a card swiped. */
	private ActivityController<BcActivity> cardScreen(OrdInfoActivity oi, ispCallType type, vanResponse org,
			Intent[] req) throws Exception {
		// org, when given, supplies the original approval's number and date for a cancel.
		String msg = htIsp1.ispCall(oi, 778, new htIsp1.Param("hpay", "중앙치킨", "1234567890", "박사장", "02-111-2222",
				"서울 중구 세종대로 1", null, "JTNET", "1000001", 3500, 0, 0, type, "양념 1, 콜라", null, null,
				Global.Login.User, "중구 소공로 70", "1003", org != null ? org.mAuthNo : null,
				org != null ? org.mAuthDate : null));
		// A null message means the call was accepted and the card screen was started.
		assertEquals(null, msg);
		return swipedCardScreen(req);
	}

	/** The card screen the app started (its request in req), shown, with a card swiped. */
	private static ActivityController<BcActivity> swipedCardScreen(Intent[] req) throws Exception {
		req[0] = started(BcActivity.class);
		ActivityController<BcActivity> bc = Robolectric.buildActivity(BcActivity.class, req[0]).setup();
		swipe(bc.get(), TRACK);
		// The card field shows only the digits before '='.
		assertEquals("4111111111111111", ((TextView) bc.get().findViewById(R.id.udbc_editCard)).getText().toString());
		return bc;
	}

	/** The receipt closes, the pay screen with it; its result goes back to the caller that started it. */
	private static vanResponse handBack(Activity pay, Intent receipt, Activity caller, Intent req) {
		// An OK from the receipt finishes the pay screen with RESULT_OK; its result intent goes on
		// to the caller under req, and getReturn reads the approval out of it.
		shadowOf(pay).receiveResult(receipt, Activity.RESULT_OK, null);
		assertTrue(pay.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
		Intent data = shadowOf(pay).getResultIntent();
		if (caller != null)
			shadowOf(caller).receiveResult(req, Activity.RESULT_OK, data);
		return htIsp1.getReturn(data);
	}

	@Test
	public void cardPaymentDeclinedThenApprovedThenCancelled() throws Exception {
		Main m = login();
		// onMyClick takes the call's position in mMySeq.
		m.onMyClick(Global.Data.mMySeq.indexOf(Global.Data.getOrd(1003)));
		OrdInfoActivity oi = AppRun.next(m, OrdInfoActivity.class).get();
		Intent[] req = new Intent[1];
		BcActivity bc = cardScreen(oi, ispCallType.auth, null, req).get();

		bc.findViewById(R.id.udbc_btnOk).performClick();
		AlertDialog d = alert("승인실패");
		// The decline's two messages are joined by a space, and the OK button is enabled again so
		// the rider can retry.
		assertEquals("거래거절 승인 거절 - 카드사 문의", shadowOf(d).getMessage().toString().trim());
		assertTrue(bc.findViewById(R.id.udbc_btnOk).isEnabled());

		van.setApprove(true);
		bc.findViewById(R.id.udbc_btnOk).performClick();
		// Approval opens the receipt screen, whose AUTHSEQ extra points to the kept record.
		Intent rc = started(ReceiptActivity.class);
		vanResponse kept = record(rc);
		assertTrue(kept.mSuc);
		assertEquals(requestType.bcRequest, kept.mReqType);
		assertEquals(3500, kept.mTotal);
		// Only the first six and last four digits are kept; the rest are masked.
		assertEquals("4111-11**-****-1111", kept.mCardNo);
		assertEquals("VISA", kept.mIsName);
		// nnCdAuthInfo3 reaches the server while the receipt is open; nnCdAuthInfo2 arrives only
		// after the result is handed back.
		sent(nnCdAuthInfo3.class, kept.mAuthNo);

		vanResponse back = handBack(bc, rc, oi, req[0]);
		assertEquals(kept.mAuthNo, back.mAuthNo);
		sent(nnCdAuthInfo2.class, kept.mAuthNo);
		assertEquals(payState.card, Global.Data.getOrd(1003).CHARGE);
		// Both the app's copy of the call and the server's are marked as paid by card.
		assertEquals(payState.card, AppRun.server.getCall(1003).CHARGE);

		// the cancel of that approval: the screen shows only its cancel button and the amount negative
		BcActivity cc = cardScreen(oi, ispCallType.cancel, back, req).get();
		assertFalse(cc.findViewById(R.id.udbc_btnOk).isShown());
		assertEquals("-3500", ((TextView) cc.findViewById(R.id.udbc_editMoney)).getText().toString());
		cc.findViewById(R.id.udbc_btnCancel).performClick();
		rc = started(ReceiptActivity.class);
		// The cancel is kept as bcCancel, and the call ends as authCancel, on the server only
		// after a wait.
		assertEquals(requestType.bcCancel, record(rc).mReqType);
		vanResponse undone = handBack(cc, rc, oi, req[0]);
		assertEquals(requestType.bcCancel, undone.mReqType);
		assertEquals(payState.authCancel, Global.Data.getOrd(1003).CHARGE);
		AppRun.waitFor("server cancel", 10000, () -> AppRun.server.getCall(1003).CHARGE == payState.authCancel);
	}

	@Test
	public void cardScreenRefusesMissingInfoBadReadsAndNoAnswer() throws Exception {
		AppRun.launch(main);
		Main m = main[0].get();
		htIsp1.Param p = new htIsp1.Param("hpay", "중앙치킨", "1234567890", null, null, null, null, "JTNET", " ",
				3500, 0, 0, ispCallType.auth, null, null, null, null, null, "1003", null, null);
		// A CATID of a single space counts as missing, and ispCall returns the message instead of
		// starting the screen.
		assertEquals("단말기번호(CATID)가 지정되지 않았습니다.", htIsp1.ispCall(m, 778, p));
		p.mCatId = "1000001";
		p.mCallType = ispCallType.cancel;
		// A cancel with no original approval is refused the same way.
		assertEquals("취소할 원승인 정보가 없습니다.", htIsp1.ispCall(m, 778, p));

		p.mCallType = ispCallType.auth;
		assertEquals(null, htIsp1.ispCall(m, 778, p));
		Intent it = started(BcActivity.class);
		assertTrue(Robolectric.buildActivity(BcActivity.class, it).setup().get().isFinishing()); // no reader chosen

		Global.pref.setReader(1);
		// The same intent, now with reader 1, gives a screen that stays open.
		BcActivity bc = Robolectric.buildActivity(BcActivity.class, it).setup().get();
		click(bc, R.id.udbc_btnOk, "카드를 읽혀 주세요");
		// Track data cut short after the expiry brings a re-read toast, and OK still asks for a
		// card, so nothing from the bad read is kept.
		swipe(bc, "4111111111111111=2712");
		assertEquals("카드를 다시 읽혀 주세요", ShadowToast.getTextOfLatestToast());
		click(bc, R.id.udbc_btnOk, "카드를 읽혀 주세요");

		swipe(bc, TRACK);
		// A port opened and closed again, so the VAN connection is refused; the alert then gives
		// the app's own failure text instead of a VAN message.
		java.net.ServerSocket gone = new java.net.ServerSocket(0);
		GlobalPay.VanPort = gone.getLocalPort();
		gone.close();
		bc.findViewById(R.id.udbc_btnOk).performClick();
		assertEquals("신용카드 승인을 실패했습니다.", shadowOf(alert("승인실패")).getMessage().toString());
		assertTrue(bc.findViewById(R.id.udbc_btnOk).isEnabled());
	}

	/** The cash receipt screen as the app opens it: the card screen's cash button, handed on by the order screen. */
	private ActivityController<CashActivity> cashScreen(OrdInfoActivity oi, ispCallType type, vanResponse org) throws Exception {
		Intent[] req = new Intent[1];
		ActivityController<BcActivity> bc = cardScreen(oi, type, org, req);
		// The cash button ends the card screen with a result code; the order screen receives that
		// code with no data and starts the cash screen.
		bc.get().findViewById(R.id.udbc__btn_cash).performClick();
		int rc = shadowOf(bc.get()).getResultCode();
		shadowOf(oi).receiveResult(req[0], rc, null);
		// as on a device, the card screen goes only once the cash screen is up
		ActivityController<CashActivity> cash = Robolectric.buildActivity(CashActivity.class, started(CashActivity.class)).setup();
		bc.pause().stop().destroy();
		return cash;
	}

	private static void click(Activity a, int id, String toast) {
		a.findViewById(id).performClick();
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void cashReceiptChecksInputThenIssuesAndCancels() throws Exception {
		Main m = login();
		m.onMyClick(Global.Data.mMySeq.indexOf(Global.Data.getOrd(1003)));
		OrdInfoActivity oi = AppRun.next(m, OrdInfoActivity.class).get();
		ActivityController<CashActivity> ctl = cashScreen(oi, ispCallType.auth, null);
		CashActivity c = ctl.get();
		// The VAN request count so far; the three refusals below must add none.
		int asked = van.getRequests().size();
		TextView money = (TextView) c.findViewById(R.id.cash_reqmoney);
		assertEquals("3500", money.getText().toString());
		click(c, R.id.cash_btn_req, "현금영수증 번호를 입력하거나 현금영수증 카드를 그어 주세요");
		// The track goes straight to GlobalPay.RH, the handler the cash screen reads with; the
		// digits before '=' fill the number field.
		GlobalPay.RH.onTrack(";9410123412341234=27120000000000000000?");
		assertEquals("9410123412341234", ((TextView) c.findViewById(R.id.cash_no)).getText().toString());
		// The input checks run in order: number first, then purpose, then amount.
		click(c, R.id.cash_btn_req, "발급용도를 선택해 주세요");
		((android.widget.RadioButton) c.findViewById(R.id.cash_personal)).setChecked(true);
		money.setText("");
		click(c, R.id.cash_btn_req, "금액을 입력해 주세요");
		assertEquals(asked, van.getRequests().size());

		money.setText("3500");
		c.findViewById(R.id.cash_btn_req).performClick();
		// The default decline comes first; the same button is pressed again after approval is
		// switched on.
		assertEquals("거래거절 승인 거절 - 카드사 문의", shadowOf(alert("현금영수증 발급실패")).getMessage().toString());
		van.setApprove(true);
		c.findViewById(R.id.cash_btn_req).performClick();
		Intent rc = started(ReceiptActivity.class);
		vanResponse kept = record(rc);
		assertEquals(requestType.cashRequest, kept.mReqType);
		assertEquals("9410-12**-****-1234", kept.mCardNo);
		assertEquals(3500, kept.mTotal);
		sent(nnCdAuthInfo3.class, kept.mAuthNo);
		// No caller here: only the cash screen's own result is read.
		vanResponse back = handBack(c, rc, null, null);
		assertEquals(kept.mAuthNo, back.mAuthNo);
		ctl.pause().stop().destroy();

		// the call is paid by card too; the card cancel screen's cash button cancels the cash receipt
		Intent[] req = new Intent[1];
		BcActivity bc = cardScreen(oi, ispCallType.auth, null, req).get();
		bc.findViewById(R.id.udbc_btnOk).performClick();
		// A card approval to cancel; its number and date feed the cancel screen.
		vanResponse card = handBack(bc, started(ReceiptActivity.class), oi, req[0]);
		ActivityController<CashActivity> cl = cashScreen(oi, ispCallType.cancel, card);
		c = cl.get();
		assertEquals("-3500", ((TextView) c.findViewById(R.id.cash_cancelmoney)).getText().toString());
		((TextView) c.findViewById(R.id.cash_no)).setText("9410123412341234");
		click(c, R.id.cash_btn_cancel, "취소사유를 선택해 주세요");
		((android.widget.RadioButton) c.findViewById(R.id.cash_reason_trade)).setChecked(true);
		c.findViewById(R.id.cash_btn_cancel).performClick();
		rc = started(ReceiptActivity.class);
		assertEquals(requestType.cashCancel, record(rc).mReqType);
		// The last VAN request carries the cash receipt's approval number as ORGAUTHNO.
		assertEquals(kept.mAuthNo, van.getRequests().get(van.getRequests().size() - 1).get("ORGAUTHNO"));
		assertEquals(requestType.cashCancel, handBack(c, rc, null, null).mReqType);
		cl.pause().stop().destroy();
	}

	private static nn.srv.Ord call(String store, String storeSeq, String to, int price) {
		nn.srv.Ord o = new nn.srv.Ord();
		o.FROM = store;
		o.FROMSEQ = storeSeq;
		o.TO = to;
		o.PRICE = price;
		return o;
	}

	/** The order screen's card button with the price: the card screen of the call's store, a card swiped. */
	private static ActivityController<BcActivity> storeCardScreen(OrdInfoActivity oi, Intent[] req) throws Exception {
		oi.findViewById(R.id.oid_btn_hpay).performClick();
		AlertDialog amount = ShadowAlertDialog.getLatestAlertDialog();
		// The amount dialog comes first; OK is pressed without typing anything.
		assertEquals("금액을 입력해 주세요.", shadowOf(amount).getMessage().toString());
		amount.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		return swipedCardScreen(req);
	}

	@Test
	public void secondVanPaymentFallsBackToPayappAndItsReceiptShowsTheStore() throws Exception {
		Main m = login();
		// The reader type hpay holds for this test only; close puts it back to none.
		Global.CrCfg.CdType = cdReaderType.hpay;
		nn.srv.Ord o = call("명동분식", "S003", "중구 명동길 20", 6000);
		o.BIZID = "3456789012";
		OrdInfoActivity oi = AppRun.openNew(m, o);

		// the second VAN's terminal is over its limit: Payapp, with the terminal's seller id
		Intent[] req = new Intent[1];
		ActivityController<BcActivity> bc = storeCardScreen(oi, req);
		// While PayappCardAccountController still declines, this VAN decline ends in an alert with
		// a general refusal rather than the VAN's text.
		van.setDecline("가맹점 한도 초과", "");
		bc.get().findViewById(R.id.udbc_btnOk).performClick();
		assertEquals("카드사 승인이 거절되었습니다.", shadowOf(alert("승인실패")).getMessage().toString());
		assertTrue(bc.get().findViewById(R.id.udbc_btnOk).isEnabled());
		PayappCardAccountController.setApprove(true);
		bc.get().findViewById(R.id.udbc_btnOk).performClick();
		Intent prc = started(PapReceiptActivity.class);
		// The last VAN request's CATID is the user id that was sent to
		// PayappCardAccountController.
		assertEquals("7770001", van.getRequests().get(van.getRequests().size() - 1).get("CATID"));
		assertEquals("7770001", PayappCardAccountController.getRequests().get(0).data.getUserId());
		// the caller gets the approval of the charged card
		vanResponse paid = handBack(bc.get(), prc, null, null);
		// The receipt URL ends with the approval number as mul_no, and the total is the call's
		// 6000.
		assertTrue(prc.getStringExtra("URL").endsWith("mul_no=" + paid.mAuthNo));
		assertEquals(6000, paid.mTotal);
		bc.pause().stop().destroy();

		// approved by that VAN: the receipt of the order screen shows the store
		van.setApprove(true);
		bc = storeCardScreen(oi, req);
		bc.get().findViewById(R.id.udbc_btnOk).performClick();
		handBack(bc.get(), started(ReceiptActivity.class), oi, req[0]);
		// After an approval by the VAN, the order screen's receipt button shows the call's store.
		oi.findViewById(R.id.oid_btn_receipt).performClick();
		ReceiptActivity rc = AppRun.next(oi, ReceiptActivity.class).get();
		assertEquals("명동분식", ((TextView) rc.findViewById(R.id.rcpt_store)).getText().toString());
	}

	@Test
	public void prepaidCardPaymentDeclinedThenApprovedShowsReceipt() throws Exception {
		Main m = login();
		nn.srv.Ord o = call("중앙치킨", "S001", "중구 명동길 14 3층", 4000);
		o.mPapId = "pap01";
		OrdInfoActivity oi = AppRun.openNew(m, o);
		// nSEQ is read after openNew, which the test expects to have set it; Var2 of the request
		// must carry this value.
		int seq = o.nSEQ;
		oi.findViewById(R.id.oid_btn_keyin).performClick();
		PapActivity pap = AppRun.next(oi, PapActivity.class).get();
		assertEquals("4000", ((TextView) pap.findViewById(R.id.papr_money)).getText().toString());
		swipe(pap, TRACK);
		assertEquals("4111111111111111", ((TextView) pap.findViewById(R.id.papr_cardno)).getText().toString());
		// Month and year come from the four digits after '=': 2712 gives year 27 and month 12,
		// sent below as expire 1227.
		assertEquals("12", ((TextView) pap.findViewById(R.id.papr_month)).getText().toString());
		assertEquals("27", ((TextView) pap.findViewById(R.id.papr_year)).getText().toString());

		pap.findViewById(R.id.papr_req).performClick();
		// PayappCardAccountController declines until setApprove(true) is called.
		assertEquals("카드사 승인이 거절되었습니다.", shadowOf(alert("승인실패")).getMessage().toString());
		assertTrue(pap.findViewById(R.id.papr_req).isEnabled());
		// a card number keyed in too short is refused, and the screen is free again
		((android.widget.RadioButton) pap.findViewById(R.id.papr_type_keyin)).setChecked(true);
		TextView cardNo = (TextView) pap.findViewById(R.id.papr_cardno);
		cardNo.setText("4");
		pap.findViewById(R.id.papr_req).performClick();
		assertEquals("카드정보가 올바르지 않습니다.", shadowOf(alert("승인실패")).getMessage().toString());
		assertTrue(pap.findViewById(R.id.papr_req).isEnabled());
		cardNo.setText("4111111111111111");

		PayappCardAccountController.setApprove(true);
		pap.findViewById(R.id.papr_req).performClick();
		Intent rc = started(PapReceiptActivity.class);
		PayappCardAccountController.Request r = PayappCardAccountController.getRequests().get(1);
		assertEquals("pap01", r.data.getUserId());
		assertEquals("1227", r.expire);
		assertEquals("4000", r.data.getPrice());
		assertEquals(String.valueOf(seq), r.data.getVar2());
		PapReceiptActivity receipt = Robolectric.buildActivity(PapReceiptActivity.class, rc).setup().get();
		android.webkit.WebView wv = (android.webkit.WebView) receipt.findViewById(R.id.wvPapReceipt);
		assertEquals(rc.getStringExtra("URL"), shadowOf(wv).getLastLoadedUrl());
		assertTrue(rc.getStringExtra("URL").startsWith("http://payapp.example/receipt"));
		receipt.findViewById(R.id.paprcpt_ok).performClick();
		assertTrue(receipt.isFinishing());
		// A cancelled result from the receipt still finishes the prepaid screen.
		shadowOf(pap).receiveResult(rc, Activity.RESULT_CANCELED, null);
		assertTrue(pap.isFinishing());
	}

	@Test
	public void mobilePaymentRequestChecksAmountThenRequestsAndCancels() throws Exception {
		Main m = login();
		m.onMyClick(Global.Data.mMySeq.indexOf(Global.Data.getOrd(1003)));
		OrdInfoActivity oi = AppRun.next(m, OrdInfoActivity.class).get();
		PpayInput in = new PpayInput(oi, Global.Data.getOrd(1003));
		in.show();
		TextView price = (TextView) in.findViewById(R.id.ppay_input_price);
		assertEquals("3500", price.getText().toString());
		price.setText("");
		in.findViewById(R.id.ppay_input_ok).performClick();
		// An empty price and a price under 1,000 each bring a message and leave the dialog open.
		assertEquals("금액을 입력하지 않았습니다.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		price.setText("500");
		in.findViewById(R.id.ppay_input_ok).performClick();
		assertEquals("금액은 1,000원이상 입력하셔야 됩니다.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertTrue(in.isShowing());

		price.setText("3500");
		in.findViewById(R.id.ppay_input_ok).performClick();
		assertFalse(in.isShowing());
		// Accepted: the dialog closes, and the call becomes payState.req once the request goes
		// through.
		AppRun.waitFor("payment requested", 10000, () -> Global.Data.getOrd(1003).CHARGE == payState.req);

		in = new PpayInput(oi, Global.Data.getOrd(1003));
		in.show();
		// A new dialog on the same call; its cancel button sets the charge back to none, both
		// locally and on the server.
		in.findViewById(R.id.ppay_input_authcancel).performClick();
		AppRun.waitFor("request cancelled", 10000, () -> Global.Data.getOrd(1003).CHARGE == payState.none);
		assertEquals(payState.none, AppRun.server.getCall(1003).CHARGE);
	}
}
