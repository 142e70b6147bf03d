/*
 * Exercises the call detail screen, OrdInfoActivity, against AppRun's server. Each test logs in as
 * test01, has calls pushed by the server or taken with the accept button, opens them from the new,
 * mine or done list, and presses detail buttons. Confirmations are found by title or message and
 * answered. Results are checked on both sides: the phone's Global.Data lists and fields, and the
 * server's view of the call, the rider and the received messages. Global fields and AppRun state
 * are static, so close resets the reader type and ends the run after every test.
 */
package nn.util.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.concurrent.Callable;

import nn.com.cdReaderType;
import nn.com.changeState;
import nn.com.payState;
import nn.srv.Ord;
import nn.srv.nnCardPay;
import nn.srv.nnData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import ttt.bestcall.gs.AppRun;
import ttt.bestcall.gs.Main;
import ttt.bestcall.gs.R;
import ttt.htong.gs.Global;
import ttt.pay.isp1.PapActivity;

@RunWith(RobolectricTestRunner.class)
public class OrdInfoJobsTest {
	@SuppressWarnings("unchecked")
	private final ActivityController<Main>[] main = new ActivityController[1];
	/**
	 * Main screen of the current login, set by login and used by open to click list entries.
	 */
	private Main m;

	@After
	public void close() {
		Global.CrCfg.CdType = cdReaderType.none;
		AppRun.stop();
	}

	private static void until(String what, Callable<Boolean> c) throws Exception {
		AppRun.waitFor(what, 10000, c);
	}

	private void login() throws Exception {
		// Waiting for call 1003 ensures the server's data file is in the lists before tests rely
		// on calls 1000 and 1003.
		m = AppRun.login(AppRun.launch(main).get(), "test01", "1234", () -> Global.Data.getOrd(1003) != null);
	}

	/** A new call from the office, with the store of the data file. */
	private int push(String to, int pay) throws Exception {
		Ord o = new Ord();
		o.FROM = "중앙치킨";
		o.FROMSEQ = "S001";
		o.FROMADDR = "서울 중구 세종대로 1";
		o.TO = to;
		o.PRICE = 3000;
		o.PAY = pay;
		o.BIZID = "1234567890";
		o.mPapId = "PAP01";
		o.MSG = "벨 누르지 마세요";
		o.CNT = "후라이드 2";
		// pushNew returns the new call's number, and the wait holds until the phone has received
		// that call.
		int seq = AppRun.server.pushNew(o);
		until("new call", () -> Global.Data.getOrd(seq) != null);
		return seq;
	}

	/** Opens a call as a click in its list does: new (R.id.sb_list), mine, or done. */
	private OrdInfoActivity open(int list, int seq) throws Exception {
		Ord o = Global.Data.getOrd(seq);
		// The new-call list is clicked through Main.onOrderClick by index in mOrderSeq, and the
		// others through their ListView by index in mMySeq or mDoneSeq.
		if (list == R.id.sb_list)
			m.onOrderClick(Global.Data.mOrderSeq.indexOf(o));
		else
			((ListView) m.findViewById(list)).performItemClick(null,
					(list == R.id.listView2 ? Global.Data.mMySeq : Global.Data.mDoneSeq).indexOf(o), 0);
		// The detail is built from the intent that the click started, not by the click itself.
		return AppRun.next(m, OrdInfoActivity.class).get();
	}

	/** A new call taken with the detail's accept button. */
	private int take(String to) throws Exception {
		// 15000 becomes the call's PAY, which later checks expect to stay unchanged when the price
		// changes.
		int seq = push(to, 15000);
		open(R.id.sb_list, seq).findViewById(R.id.oid_btn_ok2).performClick();
		// The call counts as taken once it appears in mMySeq.
		until("assigned", () -> Global.Data.mMySeq.contains(Global.Data.getOrd(seq)));
		return seq;
	}

	private static AlertDialog dialog(String text) throws Exception {
		// A dialog matches if its title or its message equals text, since some confirmations use
		// one and some the other.
		until("dialog " + text, () -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && d.isShowing() && (text.equals(String.valueOf(shadowOf(d).getTitle()))
					|| text.equals(String.valueOf(shadowOf(d).getMessage())));
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void press(AlertDialog d, int which) {
		d.getButton(which).performClick();
		// Idling the main looper runs whatever the button posted before the test checks results.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(OrdInfoActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static int shown(OrdInfoActivity a, int id) {
		return a.findViewById(id).getVisibility();
	}

	/**
	 * Returns the last received message of exactly cls, ignoring subclasses, or null when none
	 * arrived.
	 */
	private static <T extends nnData> T received(Class<T> cls) {
		T last = null;
		for (nnData d : AppRun.server.getReceived())
			if (d.getClass() == cls)
				last = cls.cast(d);
		return last;
	}

	@Test
	public void callOpensWithItsDetailsFromEachList() throws Exception {
		login();
		int seq = push("중구 명동길 5", 15000);
		OrdInfoActivity d = open(R.id.sb_list, seq);
		assertEquals("중앙치킨", text(d, R.id.oid_store));
		assertEquals("서울 중구 세종대로 1", text(d, R.id.oid_addr));
		assertEquals("중구 명동길 5", text(d, R.id.oid_to));
		// PAY 15000 is shown with a thousands separator and 원.
		assertEquals("15,000원", text(d, R.id.oid_dlpay));
		assertEquals("벨 누르지 마세요", text(d, R.id.oid_msg));
		assertEquals("후라이드 2", text(d, R.id.oid_call_info));
		assertEquals(View.VISIBLE, shown(d, R.id.oid_btn_ok2));
		assertEquals(View.GONE, shown(d, R.id.oid_btn_pickup));

		// Call 1003 comes from the data file already assigned to test01. Its detail has no accept
		// button at all, so findViewById gives null.
		d = open(R.id.listView2, 1003);
		assertEquals("중구 소공로 70", text(d, R.id.oid_to));
		assertEquals("3,500원", text(d, R.id.oid_price));
		assertEquals("21,000원", text(d, R.id.oid_dlpay));
		assertEquals(View.VISIBLE, shown(d, R.id.oid_btn_pickup));
		assertNull(d.findViewById(R.id.oid_btn_ok2));

		// Call 1000 from the data file is already done.
		d = open(R.id.listComplete, 1000);
		assertTrue(text(d, R.id.oid_as_done).contains("11:52"));
		assertEquals(View.GONE, shown(d, R.id.oid_btn_done));
		assertEquals(View.VISIBLE, shown(d, R.id.oid_btn_canceldone));
	}

	@Test
	public void callGoesThroughPickupDelayPickupDoneAndCancelDone() throws Exception {
		login();
		int seq = take("중구 명동길 7");
		open(R.id.listView2, seq).findViewById(R.id.oid_btn_pkdelay10).performClick();
		// Confirming the 10-minute delay sets mPikupEstm to "10" on the phone and PICKUP to
		// gsPickupDelay10 at the server.
		press(dialog("픽업10분 지정하시겠습니까 ?"), AlertDialog.BUTTON_POSITIVE);
		until("pickup delay", () -> "10".equals(Global.Data.getOrd(seq).mPikupEstm));
		assertEquals(changeState.gsPickupDelay10, AppRun.server.getCall(seq).PICKUP);

		open(R.id.listView2, seq).findViewById(R.id.oid_btn_pickup).performClick();
		press(dialog("픽업완료"), AlertDialog.BUTTON_POSITIVE);
		// Pickup is complete when the server has a pickup time and the phone holds the same one.
		until("pickup", () -> AppRun.server.getCall(seq).PICKUPTIME != null
				&& AppRun.server.getCall(seq).PICKUPTIME.equals(Global.Data.getOrd(seq).PICKUPTIME));

		// a picked-up call cannot be given back: the server's reason is shown
		open(R.id.listView2, seq).findViewById(R.id.oid_btn_ascancel).performClick();
		press(dialog("배정취소 하시겠습니까 ?"), AlertDialog.BUTTON_POSITIVE);
		// The refusal arrives as a 공지 dialog whose message is a TextView inside a ScrollView.
		AlertDialog n = dialog("공지");
		assertEquals("픽업한 콜은 배정취소할 수 없습니다.",
				((TextView) ((ScrollView) shadowOf(n).getView()).getChildAt(0)).getText().toString());
		press(n, AlertDialog.BUTTON_POSITIVE);
		// The call stays with test01 after the refused cancel.
		assertEquals("test01", AppRun.server.getRider(seq));

		open(R.id.listView2, seq).findViewById(R.id.oid_btn_done).performClick();
		until("done", () -> Global.Data.mDoneSeq.contains(Global.Data.getOrd(seq)));
		// After completion, Global.Remain must equal the server's getRemain value for test01.
		assertEquals(AppRun.server.getRemain("test01"), Global.Remain);

		OrdInfoActivity d = open(R.id.listComplete, seq);
		assertEquals(View.VISIBLE, shown(d, R.id.oid_btn_canceldone));
		d.findViewById(R.id.oid_btn_canceldone).performClick();
		// Cancelling done moves the call back to mMySeq and clears the server's DONETIME.
		until("done cancelled", () -> Global.Data.mMySeq.contains(Global.Data.getOrd(seq)));
		assertEquals("완료 취소되었습니다", ShadowToast.getTextOfLatestToast());
		assertNull(AppRun.server.getCall(seq).DONETIME);
	}

	@Test
	public void assignCancelReturnsCallAndRefusalsShowTheirMessage() throws Exception {
		login();
		int seq = take("중구 명동길 9");
		open(R.id.listView2, seq).findViewById(R.id.oid_btn_ascancel).performClick();
		press(dialog("배정취소 하시겠습니까 ?"), AlertDialog.BUTTON_POSITIVE);
		until("cancelled", () -> !Global.Data.mMySeq.contains(Global.Data.getOrd(seq)));
		// getRider returning null means the server holds the call unassigned again.
		assertNull(AppRun.server.getRider(seq));

		// no card payment yet: the receipt request says so
		int seq2 = take("중구 명동길 11");
		OrdInfoActivity d = open(R.id.listView2, seq2);
		d.findViewById(R.id.oid_btn_receipt).performClick();
		until("receipt answer", () -> "카드결제 정보가 없습니다.".equals(ShadowToast.getTextOfLatestToast()));

		// the office cancels the call while it is open: done is refused
		AppRun.server.cancelCall(seq2, changeState.cancel);
		until("call withdrawn", () -> Global.Data.getOrd(seq2) == null);
		d.findViewById(R.id.oid_btn_done).performClick();
		until("done refused", () -> "완료처리 실패했습니다.".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void paymentButtonsHandTheCallOnAndResultsComeBack() throws Exception {
		login();
		int seq = take("중구 명동길 13");
		OrdInfoActivity d = open(R.id.listView2, seq);
		d.findViewById(R.id.oid_btn_keyin).performClick();
		// Key-in payment starts PapActivity for a result. The intent carries the call's store,
		// number, price and PAP id, plus a comment made of the destination followed by
		// Global.Login.Cmdr and the number in parentheses.
		Intent pi = shadowOf(d).getNextStartedActivityForResult().intent;
		assertEquals(PapActivity.class.getName(), pi.getComponent().getClassName());
		assertEquals("중앙치킨", pi.getStringExtra("STORE"));
		assertEquals(seq, pi.getIntExtra("ORDSEQ", 0));
		assertEquals(3000, pi.getIntExtra("TOTAL", 0));
		assertEquals("PAP01", pi.getStringExtra("PAPID"));
		assertEquals("중구 명동길 13(" + Global.Login.Cmdr + seq + ")", pi.getStringExtra("CMT"));

		d.findViewById(R.id.oid_btn_done).performClick();
		until("done", () -> Global.Data.mDoneSeq.contains(Global.Data.getOrd(seq)));
		// the office's reader is the Payjet app: the amount goes to the server and to the app
		Global.CrCfg.CdType = cdReaderType.payjet;
		d = open(R.id.listComplete, seq);
		d.findViewById(R.id.oid_btn_pjet).performClick();
		AlertDialog amount = dialog("금액을 입력해 주세요.");
		((TextView) ((ViewGroup) shadowOf(amount).getView()).getChildAt(0)).setText("5500");
		press(amount, AlertDialog.BUTTON_POSITIVE);
		Intent card = shadowOf(d).getNextStartedActivityForResult().intent;
		assertEquals("payjet://com.paynshop.delivery.smartro?param1=1234567890&param2=5500&param3=0",
				card.getDataString());
		// the new price is the call's price at the office and on the phone; what it pays stays
		until("price", () -> AppRun.server.getCall(seq).PRICE == 5500);
		assertEquals(15000, AppRun.server.getCall(seq).PAY);
		// Delivers the payment app's result with extras 8022 and 8023, after which the card
		// payment reaches the server as nnCardPay with price 5500.
		shadowOf(d).receiveResult(card, android.app.Activity.RESULT_OK,
				new Intent().putExtra("8022", "010").putExtra("8023", "5500"));
		until("card paid", () -> AppRun.server.getCall(seq).CHARGE == payState.card);
		assertEquals(5500, received(nnCardPay.class).mPrice);
		assertEquals(5500, Global.Data.getOrd(seq).PRICE);
		assertEquals(15000, Global.Data.getOrd(seq).PAY);
		assertEquals(payState.card, Global.Data.getOrd(seq).CHARGE);

		// a cash call paid by card: the store owes the rider its price
		d = open(R.id.listComplete, seq);
		// The cash-to-rider button shows for this call once it is paid by card.
		assertEquals(View.VISIBLE, shown(d, R.id.oid_btn_cashtogs));
		d.findViewById(R.id.oid_btn_cashtogs).performClick();
		press(dialog("캐쉬입금"), AlertDialog.BUTTON_POSITIVE);
		dialog("캐쉬 입출금처리를 완료했습니다.");
		// The processed amount 5500 is shown with a separator and the 입금 marker, and the server
		// records it as mGsCash.
		assertEquals("5,500 (입금)", text(d, R.id.oid_cashproc_value));
		assertEquals(5500, AppRun.server.getCall(seq).mGsCash);
	}
}
