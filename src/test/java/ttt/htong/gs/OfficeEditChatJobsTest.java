/*
 * Walks through screens the rider reaches after login, each opened by the same click, menu or
 * server push as on the device. These are the call-edit popup and list, store chat with its
 * ringing popup and reply, the update, notice and salary web pages, and the swipe test list.
 * Helpers read views from activities, dialogs or rows, wait for the newest dialog of a class, and
 * read the last URL a WebView was told to load.
 */
package ttt.htong.gs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.Preference;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Calendar;

import nn.com.crMsg;
import nn.com.crMsgType;
import nn.srv.Ord;
import nn.util.custom.CrChatActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import ttt.bestcall.gs.AppRun;
import ttt.bestcall.gs.Main;
import ttt.bestcall.gs.R;
import ttt.htong.webactivity.NoticeView;
import ttt.htong.webactivity.SalaryActivity;
import ttt.htong.webactivity.UpdateViewActivity;

/** Call edits, chat, the web pages and the swipe test screen, reached as the app reaches them. */
@RunWith(RobolectricTestRunner.class)
public class OfficeEditChatJobsTest {
	@SuppressWarnings("unchecked")
	private final ActivityController<Main>[] main = new ActivityController[1];

	@Before
	public void sounds() {
		// the device plays the raw sounds; here every source is a one-second clip
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	@After
	public void close() {
		AppRun.stop();
	}

	/** Logs in through the login screen and waits until the app holds call seq. */
	private Main login(LoginActivity l, String id, String pw, int seq) throws Exception {
		// Returns only once call seq is in the app's data, so the server's list has arrived.
		return AppRun.login(l, id, pw, () -> Global.Data.getOrd(seq) != null);
	}

	private Main login(String id, String pw, int seq) throws Exception {
		return login(AppRun.launch(main).get(), id, pw, seq);
	}

	/**
	 * Polls until the newest dialog is of this class and showing, then returns it cast; an older
	 * dialog of the class does not count.
	 */
	private static <T extends Dialog> T shown(Class<T> cls) throws Exception {
		AppRun.waitFor(cls.getSimpleName(), 10000, () -> cls.isInstance(ShadowDialog.getLatestDialog())
				&& ShadowDialog.getLatestDialog().isShowing());
		return cls.cast(ShadowDialog.getLatestDialog());
	}

	/**
	 * Anything that is neither an Activity nor a Dialog is cast to View, which throws if it is not
	 * one.
	 */
	private static String text(Object in, int id) {
		View v = in instanceof Activity ? ((Activity) in).findViewById(id)
				: in instanceof Dialog ? ((Dialog) in).findViewById(id) : ((View) in).findViewById(id);
		return ((TextView) v).getText().toString();
	}

	private static String url(Activity a, int id) {
		return shadowOf((WebView) a.findViewById(id)).getLastLoadedUrl();
	}

	@Test
	public void callEditShowsDetailAndList() throws Exception {
		Main m = login("test01", "1234", 1003);
		// no edits yet: the list says so and closes itself
		m.findViewById(R.id.btnEditList).performClick();
		// The empty list closes itself: the test waits until the toast appears and the newest
		// dialog is no longer showing.
		AppRun.waitFor("no edits", 10000, () -> "수정된 콜이 없습니다.".equals(ShadowToast.getTextOfLatestToast())
				&& !ShadowDialog.getLatestDialog().isShowing());
		// The server changes the call's price to 5000; the app must update its copy and open the
		// detail popup on its own.
		assertTrue(AppRun.server.editCall(1003, 2, 5000));
		callEditDetail d = shown(callEditDetail.class);
		assertEquals(5000, Global.Data.getOrd(1003).PRICE);
		assertTrue(text(d, R.id.calledit_detail_store).contains("로(으로) 가는 콜이 수정되었습니다"));
		// Old and new prices appear with thousands separators: 3500 as 3,500 and 5000 as 5,000.
		assertEquals("3,500", text(d, R.id.calledit_price));
		assertEquals("5,000", text(d, R.id.calledit_price2));
		assertEquals(View.GONE, d.findViewById(R.id.calledit_detail_row3).getVisibility());
		assertEquals("변동사항 없음", text(d, R.id.calledit_item_to));
		d.findViewById(R.id.calledit_detailok).performClick();

		// the toolbar asks the office for the edited calls; a row opens its detail
		m.findViewById(R.id.btnEditList).performClick();
		callEditList l = shown(callEditList.class);
		ListView lv = (ListView) l.findViewById(R.id.calledit_list);
		assertEquals(1, lv.getAdapter().getCount());
		// Builds the first row straight from the adapter so its views can be read without laying
		// out the list.
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("중앙치킨", text(row, R.id.calledit_name));
		assertEquals(View.GONE, row.findViewById(R.id.calledit_item_to2).getVisibility());
		lv.performItemClick(row, 0, 0);
		d = shown(callEditDetail.class);
		assertTrue(text(d, R.id.calledit_detail_store).startsWith("중앙치킨 ==>"));
	}

	@Test
	public void storeMessageOpensChatAndReplyReachesStore() throws Exception {
		Main m = login("test01", "1234", 1003);
		assertTrue(AppRun.server.storeMessage(1003, "5분 후 나옵니다"));
		ActivityController<CrChatActivity> c = AppRun.next(m, CrChatActivity.class);
		CrChatActivity chat = c.get();
		assertEquals("상점메시지 도착", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertEquals("5분 후 나옵니다", text(chat, R.id.crchat_fsmsg));
		assertEquals("중앙치킨", text(chat, R.id.crchat_store));
		// The chat page's address carries the login id, password and call seq.
		assertEquals("http://web.example/gs/chat?id=test01&pw=1234&ord=1003", url(chat, R.id.crchat_wvchat));
		// the store's message rings (NoticePlayer) until the popup is closed
		Vibrator vib = (Vibrator) chat.getSystemService(Context.VIBRATOR_SERVICE);
		AppRun.waitFor("ring", 5000, () -> shadowOf(vib).getMilliseconds() == 300);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Ringing has stopped once no thread named NoticePlayer is alive.
		AppRun.waitFor("ringing stops", 5000, () -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> "NoticePlayer".equals(t.getName())));

		((TextView) chat.findViewById(R.id.crchat_msg)).setText(" 네 알겠습니다 ");
		// The text typed above has spaces at both ends; the check below expects it at the store
		// trimmed.
		chat.findViewById(R.id.crchat_send).performClick();
		assertTrue(chat.isFinishing());
		// Robolectric does not hand a finished activity's result to its caller, so the test
		// delivers the chat's result code and intent to Main itself.
		shadowOf((Activity) m).receiveResult(chat.getIntent(), shadowOf(chat).getResultCode(), shadowOf(chat).getResultIntent());
		AppRun.waitFor("reply at the store", 10000, () -> {
			Ord o = AppRun.server.getCall(1003);
			// The check allows for a call that has no message list.
			if (o.mCrMsg != null)
				for (crMsg x : o.mCrMsg)
					if (x.mType == crMsgType.cr2st && "네 알겠습니다".equals(x.mMsg))
						return true;
			return false;
		});
		c.destroy();

		// the next chat offers the sent message again; an empty message is not sent
		AppRun.server.storeMessage(1003, "포장 완료");
		chat = AppRun.next(m, CrChatActivity.class).get();
		Spinner sp = (Spinner) chat.findViewById(R.id.crchat_spnMsgHistory);
		// The history spinner holds two entries, with the sent reply at position 1.
		assertEquals(2, sp.getAdapter().getCount());
		assertEquals("네 알겠습니다", sp.getAdapter().getItem(1));
		// The new chat's message field is empty, so sending must fail with a toast and leave the
		// chat open.
		chat.findViewById(R.id.crchat_send).performClick();
		assertFalse(chat.isFinishing());
		assertEquals("메시지를 입력하지 않았습니다", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void webPagesGetLoginAddresses() throws Exception {
		// The update page needs no login: only the typed id goes into its address, with the app's
		// version name and code.
		LoginActivity l = AppRun.launch(main).get();
		((TextView) l.findViewById(R.id.txtid)).setText("test01");
		l.findViewById(R.id.btnUpdateView).performClick();
		UpdateViewActivity up = AppRun.next(l, UpdateViewActivity.class).get();
		assertEquals("http://web.example/gs/update/view?type=G&id=test01&vername=1.0&vercode=1", url(up, R.id.uptv_wv));
		up.findViewById(R.id.uptv_btn_all).performClick();
		assertEquals("http://web.example/gs/update/l?type=G&id=test01&vername=1.0&vercode=1", url(up, R.id.uptv_wv));

		Main m = login(l, "test01", "1234", 1003);
		m.findViewById(R.id.btnNotice).performClick();
		assertEquals("http://web.example/gs/notice?id=test01&pw=1234", url(AppRun.next(m, NoticeView.class).get(), R.id.wv1));

		m.findViewById(R.id.btnSalary).performClick();
		SalaryActivity s = AppRun.next(m, SalaryActivity.class).get();
		Calendar now = Calendar.getInstance();
		// Calendar months count from 0, hence the +1. Both ends of the salary range start as
		// today, written year-month-day with two-digit month and day.
		String today = String.format("%d-%02d-%02d", now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH));
		assertEquals("http://web.example/gs/salary?id=test01&pw=1234&start=" + today + "&end=" + today, url(s, R.id.salary_wv));
		s.findViewById(R.id.salary_start).performClick();
		DatePickerDialog dp = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Month 4 counts from 0 and so means May, which the field shows as 05.
		dp.updateDate(2024, 4, 1);
		dp.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The picked date reaches the start field after the click, so the test waits for it.
		AppRun.waitFor("start date", 5000, () -> "2024-05-01".equals(text(s, R.id.salary_start)));
		s.findViewById(R.id.salary_ok).performClick();
		assertEquals("http://web.example/gs/salary?id=test01&pw=1234&start=2024-05-01&end=" + today, url(s, R.id.salary_wv));
	}

	/** A fling over the list from x0 to x1 at the height of row. */
	private static void fling(ListView lv, int row, int x0, int x1) {
		// Sends three touch events on the row's vertical centre, 10 ms apart, with the move
		// halfway between x0 and x1. Idling the main looper lets the list finish handling them.
		View v = lv.getChildAt(row);
		float y = v.getTop() + v.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (x0 + x1) / 2f, y, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x1, y, 0));
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	@Test
	public void swipeTestScreenRemovesRows() throws Exception {
		Main m = login("test01", "1234", 1003);
		// The settings item opens OptionActivity, whose prefTest preference leads to the swipe
		// test list.
		shadowOf((Activity) m).clickMenuItem(R.id.menu_settings);
		OptionActivity opt = AppRun.next(m, OptionActivity.class).get();
		Preference p = opt.findPreference("prefTest");
		// The preference's listener is called directly rather than through a click on its row.
		p.getOnPreferenceClickListener().onPreferenceClick(p);
		FlignTestActivity ft = AppRun.next(opt, FlignTestActivity.class).get();
		ListView lv = (ListView) ft.findViewById(R.id.ft_list);
		assertEquals(4, lv.getAdapter().getCount());
		int w = lv.getWidth();
		// A right-to-left fling across nearly the whole width removes row 1, so the row that was
		// third moves to position 1.
		fling(lv, 1, w - 10, 10);
		assertEquals(3, lv.getAdapter().getCount());
		assertEquals("상점 3 -> 목적지 3", lv.getAdapter().getItem(1));
		fling(lv, 0, 10, w - 10);	// the other way removes as well
		assertEquals("상점 3 -> 목적지 3", lv.getAdapter().getItem(0));
		fling(lv, 0, w - 10, 10);
		fling(lv, 0, w - 10, 10);	// the last row goes: the samples come back
		assertEquals(4, lv.getAdapter().getCount());
		// A 10-pixel move over 20 ms does not count as a fling.
		fling(lv, 2, 40, 50);	// a short slow touch is a click
		assertEquals("클릭되었습니다 ...", ShadowToast.getTextOfLatestToast());
	}
}
