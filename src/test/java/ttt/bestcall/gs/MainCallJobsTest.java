/*
 * Robolectric tests that drive the rider's main screen against a local DispatchServer: logging in,
 * receiving, taking and finishing calls, period lookup, address edits and store chat. Each test
 * logs in through the login screen and then polls with until(). It checks both the app's shared
 * Global.Data lists and what the server received or now holds. Tests either reuse the server that
 * login starts or build their own with office(). close() stops the app and the server after every
 * test so the next one starts from the data file again. A media-player create listener collects
 * every player, so rings() can count the sounds now playing.
 */
package ttt.bestcall.gs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.DataOutputStream;
import java.io.File;
import java.net.Socket;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import nn.com.changeState;
import nn.com.crMsg;
import nn.com.crMsgType;
import nn.srv.Ord;
import nn.srv.nnAssign;
import nn.srv.nnData;
import nn.srv.nnLogin;
import nn.srv.nnMsgReq;
import nn.srv.nnSee;
import nn.util.custom.CrChatActivity;
import nn.util.custom.OrdInfoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import standin.dispatch.DispatchServer;
import ttt.htong.data.config;
import ttt.htong.gs.Global;

/** Main screen jobs: new calls, taking and seeing calls, done, lookup, address, store messages, balance. */
@RunWith(RobolectricTestRunner.class)
public class MainCallJobsTest {
	/**
	 * A one-element array so that AppRun.launch can fill in the controller while the lambdas here,
	 * which need effectively final captures, still read it later as main[0].
	 */
	@SuppressWarnings("unchecked")
	private final ActivityController<Main>[] main = new ActivityController[1];
	/** Players the app made for its sounds. */
	private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();

	@Before
	public void sounds() {
		// Every media source reports a 60-second clip, so a ring stays in the STARTED state long
		// enough for the polling checks to see it.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		// Records each player the app creates; rings() reads this list under the same lock.
		ShadowMediaPlayer.setCreateListener((mp, sh) -> {
			synchronized (players) {
				players.add(mp);
			}
		});
	}

	@After
	public void close() {
		AppRun.stop();
		// CcAsTime is static and refusedTakeShowsWhyAndLeavesCallInNewList sets it to 60, so it is
		// reset here or later takes would be refused.
		Global.OfcCfg.CcAsTime = 0;
		try {
			// a new process has taken nothing yet (the fake clock starts again at each test)
			java.lang.reflect.Field f = Global.CrCfg.FlingDelay.class.getDeclaredField("mLastTake");
			f.setAccessible(true);
			f.setLong(null, 0);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		// the next test starts from the data file again
		AppRun.server.stop();
		// Cleared so the next test's login or office() builds a fresh server.
		AppRun.server = null;
	}

	private static void until(String what, Callable<Boolean> c) throws Exception {
		// Polls c for up to 10 seconds; what names the condition being awaited.
		AppRun.waitFor(what, 10000, c);
	}

	private int rings() {
		int n = 0;
		synchronized (players) {
			// Counts only players that are playing now; finished or stopped sounds are left out.
			for (MediaPlayer p : players)
				if (shadowOf(p).getState() == ShadowMediaPlayer.State.STARTED) n++;
		}
		return n;
	}

	private static int sent(Class<? extends nnData> cls) {
		int n = 0;
		// Matches by exact class, so subclasses of cls are not counted.
		for (nnData d : AppRun.server.getReceived())
			if (d.getClass() == cls) n++;
		return n;
	}

	/** Logs in on the login screen; Main once its lists and balance came. */
	private Main login(String id, String pw) throws Exception {
		// the done list is asked last but one (then messages), the balance last
		return AppRun.login(AppRun.launch(main).get(), id, pw, () -> sent(nnMsgReq.class) > 0
				&& title(main[0].get()).equals(String.format("잔액: %,d원", AppRun.server.getRemain(id))));
	}

	private static String title(Main m) {
		return ((TextView) m.findViewById(R.id.mytitle)).getText().toString();
	}

	/**
	 * Returns the list index of the call with that nSEQ, or -1 when it is absent.
	 */
	private static int pos(ArrayList<Ord> l, int seq) {
		for (int i = 0; i < l.size(); i++)
			if (l.get(i).nSEQ == seq) return i;
		return -1;
	}

	/** A list of Main, laid out as on the screen. */
	private static ListView list(Main m, int id) {
		// A ListView has no child rows until it is measured and laid out, so it is given a fixed
		// 480x800 box before getChildAt is used.
		ListView l = (ListView) m.findViewById(id);
		l.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		l.layout(0, 0, 480, 800);
		return l;
	}

	/** The rider taps a tab. */
	private static void tab(Main m, int i) {
		m.getTabHost().getTabWidget().getChildTabViewAt(i).performClick();
	}

	private static View row(ListView l, int pos) {
		// Child views are indexed from the first visible row, so this is null for a row that is
		// off the screen.
		return l.getChildAt(pos - l.getFirstVisiblePosition());
	}

	/** A finger on a row of the new list: a tap (dx 0) or a swipe of dx pixels. */
	private static void touch(Main m, int seq, float dx) {
		ListView l = list(m, R.id.sb_list);
		View r = row(l, pos(Global.Data.mOrderSeq, seq));
		// A left swipe starts at 90% of the row's width so the finger stays inside the row; e.g.
		// width 480 and dx -300 give a down at 432, a move at 282 and an up at 132. A tap lands at
		// the centre.
		float x = r.getLeft() + r.getWidth() * (dx < 0 ? 0.9f : 0.5f), y = r.getTop() + r.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		l.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Only a swipe gets the middle move, halfway along, 10 ms after the down.
		if (dx != 0) l.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x + dx / 2, y, 0));
		l.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x + dx, y, 0));
	}

	/** Taps a new call and presses the assign button of its detail screen. */
	private static void take(Main m, int seq) throws Exception {
		touch(m, seq, 0);
		// The tap must have opened the call's detail screen.
		OrdInfoActivity info = AppRun.next(m, OrdInfoActivity.class).get();
		info.findViewById(R.id.oid_btn_ok2).performClick();
		// The detail screen finishes as soon as the assign button is pressed, before the server
		// answers.
		assertTrue(info.isFinishing());
	}

	@Test
	public void newCallShowsInListRingsAndNotifies() throws Exception {
		Main m = login("test01", "1234");
		final NotificationManager nm = notifications();
		// the calls waiting at login ring too
		until("ring for the listed calls", () -> rings() > 0 && shadowOf(nm).getNotification(501) != null);
		final int before = rings();
		Ord o = new Ord();
		o.FROM = "중앙치킨";
		o.TO = "중구 삼일대로 5";
		final int seq = AppRun.server.pushNew(o);
		until("new call", () -> pos(Global.Data.mOrderSeq, seq) >= 0);
		ListView l = list(m, R.id.sb_list);
		// A null convertView makes a fresh row, so the check does not depend on the layout.
		View r = l.getAdapter().getView(pos(Global.Data.mOrderSeq, seq), null, l);
		assertEquals("중구 삼일대로 5", ((TextView) r.findViewById(R.id.txtTo1)).getText().toString());
		// The notification text joins FROM and TO with " -> ".
		until("ring and notification", () -> rings() > before && "중앙치킨 -> 중구 삼일대로 5".equals(notified(nm)));
	}

	@Test
	public void newCallRowReusedForAnotherCallDropsTheStoreDelay() throws Exception {
		Main m = login("test01", "1234");
		Ord o = new Ord();
		o.FROM = "중앙치킨";
		o.TO = "중구 삼일대로 5";
		// storeDelay1 shows as "5분" in the row's memo.
		o.READY = changeState.storeDelay1;
		final int seq = AppRun.server.pushNew(o);
		until("new call", () -> pos(Global.Data.mOrderSeq, seq) >= 0);
		ListView l = list(m, R.id.sb_list);
		View r = l.getAdapter().getView(pos(Global.Data.mOrderSeq, seq), null, l);
		assertEquals("5분", ((TextView) r.findViewById(R.id.txtMemo1)).getText().toString());
		// scrolled: the row now shows 1001, which the store has not delayed
		r = l.getAdapter().getView(pos(Global.Data.mOrderSeq, 1001), r, l);
		assertEquals("중구 명동길 14 3층", ((TextView) r.findViewById(R.id.txtTo1)).getText().toString());
		assertEquals("", ((TextView) r.findViewById(R.id.txtMemo1)).getText().toString());
	}

	@Test
	public void penaltyDelayHidesNewCallAndRingsOnlyAfterIt() throws Exception {
		// The insertion puts a CallDelay of 3 seconds ahead of the SeeMode element in the office
		// settings.
		office("<SeeMode>", "<CallDelay>3</CallDelay><SeeMode>");
		Main m = login("test01", "1234");
		final NotificationManager nm = notifications();
		// a call that has waited a minute comes in just before it
		Ord old = new Ord();
		old.FROM = "중앙치킨";
		old.TO = "중구 명동길 20";
		// Registered 60 seconds ago, so its own delay has already run out.
		old.REG = ago(60);
		Ord o = new Ord();
		o.FROM = "남산피자";
		o.TO = "중구 퇴계로 99";
		// Taken before the push, so the elapsed time measured below covers the whole delay.
		long t = System.currentTimeMillis();
		AppRun.server.pushNew(old);
		final int seq = AppRun.server.pushNew(o);
		until("new call", () -> pos(Global.Data.mOrderSeq, seq) >= 0);
		ListView l = list(m, R.id.sb_list);
		// A call that is still hidden gets a row layout without txtTo1.
		assertNull(l.getAdapter().getView(pos(Global.Data.mOrderSeq, seq), null, l).findViewById(R.id.txtTo1));
		until("ring after the delay", () -> "남산피자 -> 중구 퇴계로 99".equals(notified(nm)));
		// The ring comes only after the 3-second delay; 500 ms is allowed for the delay being
		// counted from a later time than t.
		assertTrue(System.currentTimeMillis() - t >= 2500);
		assertTrue(Global.Data.isNewOrdShowable(pos(Global.Data.mOrderSeq, seq)));
	}

	@Test
	public void youngerListedCallRingsOnItsOwnDelayAfterAnOlderOne() throws Exception {
		// at login the list holds 1001, waiting a minute already, and 1002, as old as the server
		office("<SeeMode>", "<CallDelay>5</CallDelay><SeeMode>", "<nSEQ>1001</nSEQ>", "<nSEQ>1001</nSEQ><REG>" + ago(60) + "</REG>");
		long t = System.currentTimeMillis();
		login("test01", "1234");
		final NotificationManager nm = notifications();
		until("ring of the younger listed call", () -> "남산피자 -> 중구 을지로 50 101호".equals(notified(nm)));
		// Expects at least the 5-second delay, less 500 ms, between login and the younger call's
		// ring.
		assertTrue(System.currentTimeMillis() - t >= 4500);
	}

	/** A call registration time sec seconds ago. */
	private static String ago(int sec) {
		// Uses the same pattern as the data file's times, with milliseconds; sec * 1000L stays in
		// long, e.g. 60 gives now minus 60000 ms.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.KOREA).format(new Date(System.currentTimeMillis() - sec * 1000L));
	}

	@Test
	public void tappedCallTakenFromItsDetailMovesToMyCalls() throws Exception {
		Main m = login("test01", "1234");
		take(m, 1001);
		// Waits for the server's answer, which moves the call into the rider's own list.
		until("assigned", () -> pos(Global.Data.mMySeq, 1001) >= 0);
		assertEquals(-1, pos(Global.Data.mOrderSeq, 1001));
		assertEquals("test01", AppRun.server.getRider(1001));
		assertEquals("배정되었습니다.", ShadowToast.getTextOfLatestToast());
		// The my-calls tab shows exactly what mMySeq holds.
		assertEquals(Global.Data.mMySeq.size(), list(m, R.id.listView2).getAdapter().getCount());
	}

	@Test
	public void refusedTakeShowsWhyAndLeavesCallInNewList() throws Exception {
		// the office refuses a rider short of balance; the title shows the balance in red
		Main m = login("test02", "5678");
		// test02 has 500 in its balance, and the title turns red for it.
		assertEquals("잔액: 500원", title(m));
		assertEquals(Color.RED, ((TextView) m.findViewById(R.id.mytitle)).getCurrentTextColor());
		take(m, 1001);
		// The server refuses the take, and the toast quotes the balance it had.
		until("refusal", () -> "잔액이 부족합니다. (잔액 500원)".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(pos(Global.Data.mOrderSeq, 1001) >= 0);
		assertEquals(-1, pos(Global.Data.mMySeq, 1001));

		// the office's rule: no take for CcAsTime seconds after a cancel (swipe asks nothing)
		Global.OfcCfg.CcAsTime = 60;
		// A cancel stamped now puts the rider inside the 60-second window.
		Global.OfcCfg.mLastCancelTime = System.currentTimeMillis();
		int asks = sent(nnAssign.class);
		// A 300 px left swipe on call 1002; inside the window the app shows a dialog and sends no
		// nnAssign.
		touch(m, 1002, -300);
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dlg).getMessage().toString().startsWith("배정 취소 후 60초 후에 배정받을 수 있습니다."));
		assertEquals(asks, sent(nnAssign.class));
	}

	@Test
	public void seeModeHoldsOpenedCallAndHidesCallsOthersSee() throws Exception {
		// The office's SeeMode is turned on by replacing its false value.
		config c = office("<SeeMode>false", "<SeeMode>true");
		Main m = login("test01", "1234");
		// opening a call's detail holds it for this rider until the detail closes
		touch(m, 1001, 0);
		ActivityController<OrdInfoActivity> info = AppRun.next(m, OrdInfoActivity.class);
		// mSeeGs 1 on the server: this rider has the call open and holds it.
		until("held", () -> AppRun.server.getCall(1001).mSeeGs == 1);
		assertEquals("1분이내에 배정여부를 결정해 주세요.", ShadowToast.getTextOfLatestToast());
		info.get().findViewById(R.id.oid_btn_cancel2).performClick();
		// The detail's lifecycle runs through to destroy, after which the release must reach the
		// server and the app's copy.
		info.pause().stop().destroy();
		until("released", () -> AppRun.server.getCall(1001).mSeeGs == 0 && Global.Data.getOrd(1001).mSeeGs == 0);

		// another rider opens 1002: it leaves this rider's new list
		int shown = Global.Data.getActiveNewOrdCount();
		// A second raw connection logs in as test02 and opens 1002; each message is a 4-byte
		// big-endian length and then the UTF-8 bytes of its toString().
		Socket other = new Socket("127.0.0.1", c.SrvPort);
		DataOutputStream out = new DataOutputStream(other.getOutputStream());
		for (nnData d : new nnData[] { new nnLogin("test02", "5678", "other"), new nnSee(1002, true) }) {
			byte[] b = d.toString().getBytes("UTF-8");
			out.writeInt(b.length);
			out.write(b);
		}
		out.flush();
		// mSeeGs 2 on this rider's copy: another rider holds the call, so it is hidden here.
		until("hidden", () -> Global.Data.getOrd(1002).mSeeGs == 2);
		assertEquals(shown - 1, Global.Data.getActiveNewOrdCount());
		ListView l = list(m, R.id.sb_list);
		// The hidden call's row has no txtTo1, as in the penalty-delay case.
		assertNull(l.getAdapter().getView(pos(Global.Data.mOrderSeq, 1002), null, l).findViewById(R.id.txtTo1));
		other.close();
	}

	@Test
	public void doneFromMyCallDetailMovesCallToDoneList() throws Exception {
		Main m = login("test01", "1234");
		tab(m, 1);
		ListView my = list(m, R.id.listView2);
		int p = pos(Global.Data.mMySeq, 1003);
		// Position and id are both p, the way a tap on a row reports them.
		my.performItemClick(row(my, p), p, p);
		OrdInfoActivity info = AppRun.next(m, OrdInfoActivity.class).get();
		info.findViewById(R.id.oid_btn_done).performClick();
		until("done", () -> pos(Global.Data.mDoneSeq, 1003) >= 0);
		assertEquals(-1, pos(Global.Data.mMySeq, 1003));
		// The server stamps the finish time.
		assertTrue(AppRun.server.getCall(1003).DONETIME != null);
		// The done tab shows exactly what mDoneSeq holds.
		assertEquals(Global.Data.mDoneSeq.size(), list(m, R.id.listComplete).getAdapter().getCount());
		// the office took its fee (300) from the balance
		assertEquals("잔액: 49,700원", title(m));
	}

	/** The stand-in server with its data file's office settings changed (each s into the r after it). */
	private static config office(String... sr) throws Exception {
		// config.xml gives the server info URL and port that the app connects with.
		config c = config.fromAsset(RuntimeEnvironment.getApplication(), "config.xml");
		String data = new String(Files.readAllBytes(new File(DispatchServer.DEFAULT_DATA).toPath()), "UTF-8");
		// sr holds search and replacement pairs; each search string has every one of its
		// occurrences replaced, and an odd count has no partner for its last entry and throws.
		for (int i = 0; i < sr.length; i += 2)
			data = data.replace(sr[i], sr[i + 1]);
		// Stored in AppRun.server so that login and close use this server.
		AppRun.server = new DispatchServer(data, c.SrvInfoUrl, c.SrvPort);
		AppRun.server.setQuiet(true);
		AppRun.server.start();
		return c;
	}

	private static NotificationManager notifications() {
		return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private static String notified(NotificationManager nm) {
		// 501 is the id that new-call notifications use here; without one the result is null, so
		// equals checks fail until it appears.
		Notification n = shadowOf(nm).getNotification(501);
		return n != null ? String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)) : null;
	}

	private static void pickDate(Main m, int button, int year, int month, int day) {
		m.findViewById(button).performClick();
		// The button opens a DatePickerDialog.
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Month is zero-based: 4 is May, so (2024, 4, 31) is 31 May.
		d.updateDate(year, month, day);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs posted main-thread work so the picked date reaches the button at once.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void lookupOfPickedPeriodShowsEstimateAndDoneCalls() throws Exception {
		final Main m = login("test01", "1234");
		tab(m, 3);
		pickDate(m, R.id.btnStart, 2024, 4, 1);
		pickDate(m, R.id.btnEnd, 2024, 4, 31);
		// The button shows the month one-based and without padding.
		assertEquals("2024-5-1", ((TextView) m.findViewById(R.id.btnStart)).getText().toString());
		m.findViewById(R.id.btnLookup).performClick();
		until("estimate", () -> ((TextView) m.findViewById(R.id.estm_done)).getText().length() > 0
				&& Global.Data.mLookupData.size() > 0);
		assertEquals("1개", ((TextView) m.findViewById(R.id.estm_done)).getText().toString());
		assertEquals("2,700원", ((TextView) m.findViewById(R.id.estm_pure)).getText().toString());
		assertEquals("50,000원", ((TextView) m.findViewById(R.id.estm_remain)).getText().toString());
		// Call 1000 is the only done call in the period.
		assertEquals(1000, Global.Data.mLookupData.get(0).nSEQ);
		assertEquals(1, list(m, R.id.list_lookup).getAdapter().getCount());
		// The date buttons stay enabled after a lookup.
		assertTrue(m.findViewById(R.id.btnStart).isEnabled());
	}

	@Test
	public void addressEditFromMyCallsMenuGoesToOffice() throws Exception {
		Main m = login("test01", "1234");
		tab(m, 1);
		ListView my = list(m, R.id.listView2);
		// A long press on the row opens the menu of the call.
		row(my, pos(Global.Data.mMySeq, 1003)).performLongClick();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		// Item 1 of the menu is the address edit.
		assertEquals("주소 수정", menu.getListView().getAdapter().getItem(1).toString());
		shadowOf(menu).clickOnItem(1);
		AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("주소 수정", shadowOf(edit).getTitle().toString());
		((EditText) edit.findViewById(android.R.id.custom).findViewWithTag("addr")).setText("중구 소공로 72");
		edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		until("address", () -> "중구 소공로 72".equals(AppRun.server.getCall(1003).TO));
	}

	@Test
	public void storeMessageOpensChatAndReplyGoesToStore() throws Exception {
		Main m = login("test01", "1234");
		// The server accepts a message only for call 1003, which test01 holds.
		assertTrue(AppRun.server.storeMessage(1003, "언제 오세요?"));
		ShadowActivity sm = shadowOf((Activity) m);
		until("chat", () -> Global.Data.getOrd(1003) != null && Global.Data.getOrd(1003).mCrMsg != null);
		// Main starts the chat for a result, with the store's text in the STMSG extra.
		ShadowActivity.IntentForResult it = sm.getNextStartedActivityForResult();
		assertEquals("언제 오세요?", it.intent.getStringExtra("STMSG"));
		// Built from the same intent, as the system would start it.
		CrChatActivity chat = Robolectric.buildActivity(CrChatActivity.class, it.intent).setup().get();
		((EditText) chat.findViewById(R.id.crchat_msg)).setText("5분 후 도착합니다 ");
		chat.findViewById(R.id.crchat_send).performClick();
		// Returns the chat's result to Main, which then sends the reply.
		sm.receiveResult(it.intent, shadowOf(chat).getResultCode(), shadowOf(chat).getResultIntent());
		until("reply", () -> {
			List<crMsg> l = AppRun.server.getCall(1003).mCrMsg;
			// After the store's message comes the rider's, as the second entry with type cr2st.
			return l != null && l.size() == 2 && "5분 후 도착합니다".equals(l.get(1).mMsg) && l.get(1).mType == crMsgType.cr2st;
		});
	}
}
