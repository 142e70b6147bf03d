/*
 * Robolectric tests of what the office side does to a logged-in rider: notices, ask-assign and
 * rider-change dialogs, edits and cancels, state rows, relogin and forced logout. They also cover
 * the lookup tab, the timed done-list refresh, the options menu, context menus and the
 * swipe-to-take. startServer() builds a DispatchServer from the default data, with extra settings
 * and calls injected, and login() starts it only when none is running. Tests act on the server,
 * then poll with until() on the server's received requests, Global.Data or the shadowed dialogs
 * and activities.
 */
package ttt.bestcall.gs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.Callable;

import nn.com.changeState;
import nn.com.officeState;
import nn.com.ofcStateItem;
import nn.srv.Ord;
import nn.srv.nnData;
import nn.srv.nnType;
import nn.util.custom.NoticeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.simpleframework.xml.core.Persister;

import standin.dispatch.DispatchServer;
import ttt.htong.gs.Global;
import ttt.htong.gs.LoginActivity;
import ttt.htong.gs.OfficeCmdDlg;
import ttt.htong.gs.OptionActivity;
import ttt.htong.gs.SearchDoneActivity;
import ttt.htong.gs.StoreListActivity;
import ttt.htong.webactivity.NoticeView;
import ttt.htong.webactivity.SalaryActivity;

/** Issue 5, jobs 5-7: what the office pushes to the main screen, the lookup tab, the menus and the swipe. */
@RunWith(RobolectricTestRunner.class)
public class MainOfficeJobsTest {
	/**
	 * One slot for the Main controller that AppRun.launch fills in, read after login.
	 */
	@SuppressWarnings("unchecked")
	private final ActivityController<Main>[] main = new ActivityController[1];

	@After
	public void close() {
		// Stops the app only; the server in AppRun.server is kept, and login reuses it while it is
		// non-null.
		AppRun.stop();
	}

	/**
	 * The stand-in with the default data plus: all-assign status and office state rows on, the done
	 * list asked again every second, calls 2001 and 2003 held by test01 and 2002 done by test01 for
	 * another office; call 1004 waits from the start (a timed arrival would switch tabs mid-test).
	 */
	private static void startServer() throws Exception {
		String xml = new String(Files.readAllBytes(new File(DispatchServer.DEFAULT_DATA).toPath()), "UTF-8")
				.replace("<AllAs>false</AllAs>", "<AllAs>true</AllAs><ShowOfcState>true</ShowOfcState>")
				.replace("doneRefresh=\"0\"", "doneRefresh=\"1\"")
				.replace("<call at=\"30\">", "<call>")
				.replace("</dispatch>", "<call rider=\"test01\"><ord><nSEQ>2001</nSEQ><FROM>중앙치킨</FROM>"
						+ "<FROMSEQ>S001</FROMSEQ><TO>중구 다동길 5</TO><PRICE>3500</PRICE><PAY>15000</PAY></ord></call>"
						+ "<call rider=\"test01\"><ord><nSEQ>2003</nSEQ><FROM>남산피자</FROM><FROMSEQ>S002</FROMSEQ>"
						+ "<TO>중구 필동로 8</TO><PRICE>3000</PRICE><PAY>12000</PAY></ord></call>"
						+ "<call rider=\"test01\"><ord><nSEQ>2002</nSEQ><FROM>강남분식</FROM><TO>중구 삼일대로 2</TO>"
						+ "<mOfcSeq>OF02</mOfcSeq><mOfcName>강남지사</mOfcName><PRICE>3000</PRICE>"
						+ "<ASTIME>2024-05-03 10:00:00.000</ASTIME><DONETIME>2024-05-03 10:30:00.000</DONETIME></ord></call>"
						+ "</dispatch>");
		// The last argument false reads the settings file in non-strict mode, so elements without
		// a matching field are skipped.
		DispatchServer.Settings st = new Persister().read(DispatchServer.Settings.class,
				new File(DispatchServer.DEFAULT_CONFIG), false);
		AppRun.server = new DispatchServer(xml, st.SrvInfoUrl, st.SrvPort);
		AppRun.server.setQuiet(true);
		AppRun.server.start();
	}

	private static void until(String what, Callable<Boolean> cond) throws Exception {
		// Polls for up to 15 seconds.
		AppRun.waitFor(what, 15000, cond);
	}

	/**
	 * Counts received messages by numeric type code, as nnType defines them.
	 */
	private static int asked(int type) {
		int n = 0;
		for (nnData d : AppRun.server.getReceived())
			if (d.getType() == type)
				n++;
		return n;
	}

	/** Logs in through the login screen; returns once the three lists have been handled. */
	private Main login(String id, String pw) throws Exception {
		// sounds play as on a device: every media source is a one-second clip
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		if (AppRun.server == null)
			startServer();
		final LoginActivity l = AppRun.launch(main).get();
		((TextView) l.findViewById(R.id.txtid)).setText(id);
		((TextView) l.findViewById(R.id.txtpw)).setText(pw);
		// The count before login, so only a new message request counts.
		int before = asked(nnType.MSGREQ);
		l.findViewById(R.id.btnLoginOk).performClick();
		// Main asks for pending messages once it has handled the done list, the last of the three.
		until("login and lists", () -> l.isFinishing() && asked(nnType.MSGREQ) > before);
		return main[0].get();
	}

	/** The next activity the app started, of that class. */
	private static Intent started(Class<?> cls) throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		final Intent[] it = new Intent[1];
		until(cls.getSimpleName(), () -> {
			// Each call consumes one recorded start, so any start of another class seen while
			// polling is discarded; getComponent is null for an implicit intent.
			Intent i = shadowOf(app).getNextStartedActivity();
			if (i != null && i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName()))
				it[0] = i;
			return it[0] != null;
		});
		return it[0];
	}

	private static Ord find(java.util.List<Ord> l, int seq) {
		for (Ord o : l)
			if (o.nSEQ == seq)
				return o;
		// null when no call has that seq.
		return null;
	}

	private static String text(Main m, int id) {
		return ((TextView) m.findViewById(id)).getText().toString();
	}

	@Test
	public void officePushesOpenScreens() throws Exception {
		login("test02", "5678");
		// The notice arrives as an alert dialog titled "공지".
		AppRun.server.pushNotice("오늘은 우천 할증이 있습니다.");
		until("notice", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "공지".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));

		// the office asks this rider to take a waiting call: the dialog says it reached the rider
		assertTrue(AppRun.server.askAssign(1001, "test02"));
		// OfficeCmdDlg.INST is the dialog now open, or null; askReceived tells whether the app
		// acknowledged the ask.
		until("ask-assign dialog", () -> OfficeCmdDlg.INST != null && AppRun.server.askReceived(1001));
		assertEquals("기사배정 요청", String.valueOf(shadowOf(OfficeCmdDlg.INST).getTitle()));
		OfficeCmdDlg.INST.findViewById(R.id.btn_cmd_deny).performClick();
		// The server records a refusal as rider, kind and seq separated by tabs.
		until("refusal", () -> AppRun.server.getRefusals().contains("test02\tassign\t1001"));

		// a withdrawn ask closes its dialog and takes the call off the new list
		assertTrue(AppRun.server.askAssign(1002, "test02"));
		until("second ask", () -> OfficeCmdDlg.INST != null);
		AppRun.server.cancelAskAssign(1002);
		// Withdrawing the ask closes the dialog and takes 1002 off the new list.
		until("ask withdrawn", () -> OfficeCmdDlg.INST == null && find(Global.Data.mOrderSeq, 1002) == null);

		// the office hands test01's call to this rider, who accepts it
		assertTrue(AppRun.server.askGsChange(2001, "test02"));
		until("rider-change dialog", () -> OfficeCmdDlg.INST != null);
		assertEquals("기사변경 요청", String.valueOf(shadowOf(OfficeCmdDlg.INST).getTitle()));
		OfficeCmdDlg.INST.findViewById(R.id.btn_cmd_ok).performClick();
		until("call taken over", () -> find(Global.Data.mMySeq, 2001) != null);
		assertEquals("test02", AppRun.server.getRider(2001));

		// an edit of its pay changes the call and shows what changed
		AppRun.server.editCall(2001, 1, 17000);
		until("edit shown", () -> find(Global.Data.mMySeq, 2001).PAY == 17000
				&& ShadowDialog.getLatestDialog() != null
				&& "콜정보 수정".equals(String.valueOf(shadowOf(ShadowDialog.getLatestDialog()).getTitle())));

		// the office cancels it: it leaves the rider's calls and a notice screen says so
		AppRun.server.cancelCall(2001, changeState.cancel);
		Intent n = started(NoticeActivity.class);
		assertEquals("배정취소", n.getStringExtra(NoticeActivity.EXTRA_TITLE));
		// The notice text includes the cancelled call's destination.
		assertTrue(n.getStringExtra(NoticeActivity.EXTRA_MSG).contains("중구 다동길 5"));
		assertNull(find(Global.Data.mMySeq, 2001));
	}

	@Test
	public void officeConfigAndStateRepliesShowOnMainScreen() throws Exception {
		final Main m = login("test01", "1234");
		// settings, rider count and the all-assign status from the login's pushes
		assertEquals("(밀어잡기가능)", text(m, R.id.txtStatFling));
		assertTrue(text(m, R.id.txtWorker).startsWith("기사님:"));
		// Five tabs in all; the lookup tab is index 3 below.
		assertEquals(5, m.getTabHost().getTabWidget().getTabCount());
		ListView as = (ListView) m.findViewById(R.id.lAllAssign);
		assertTrue(as.getAdapter().getCount() > 0);

		// the office state becomes a row of the new list
		ofcStateItem st = new ofcStateItem();
		st.mState = officeState.delay;
		AppRun.server.setOfficeState(Collections.singletonList(st));
		// The state row goes first in the new list with a negative nSEQ, and its CNT holds the
		// state text.
		until("state row", () -> Global.Data.mOrderSeq.size() > 0 && Global.Data.mOrderSeq.get(0).nSEQ < 0
				&& "지연".equals(Global.Data.mOrderSeq.get(0).CNT));

		// the store delays a call the rider holds
		AppRun.server.storeState(1003, changeState.storeDelay1);
		until("store delay", () -> find(Global.Data.mMySeq, 1003).READY == changeState.storeDelay1);
	}

	@Test
	public void reloginAfterDropAndForcedLogout() throws Exception {
		login("test01", "1234");
		// Count of list requests before the drop; the relogin must ask again.
		final int lists = asked(nnType.Req.ORDLIST);
		AppRun.server.dropConnections();
		until("relogin", () -> "재로그인하였습니다.".equals(ShadowToast.getTextOfLatestToast())
				&& asked(nnType.Req.ORDLIST) > lists);

		AppRun.server.logout("test01", "관리자에 의해 로그아웃되었습니다.");
		until("logout dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "로그아웃".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		// The logout dialog shows the server's reason verbatim.
		assertEquals("관리자에 의해 로그아웃되었습니다.",
				String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
	}

	@Test
	public void closedMainScreenLeavesNoTimerRunning() throws Exception {
		login("test01", "1234");
		main[0].pause().stop().destroy();
		AppRun.stop();
		// 40 seconds of fake time run any pending delayed work; Duration.ZERO as the next task
		// time means none is left queued.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
		assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
	}

	@Test
	public void failedReloginEndsMainScreen() throws Exception {
		final Main m = login("test01", "1234");
		// Relogin uses the password held in Global.Login, so the server refuses it.
		Global.Login.Pw = "0000";	// the password the app holds is no longer the office's
		AppRun.server.dropConnections();
		until("refusal", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "비밀번호가 일치하지 않습니다.".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Pressing OK on the refusal ends the main screen.
		until("main screen ends", m::isFinishing);
	}

	@Test
	public void lookupTabAndDoneListOfTheDay() throws Exception {
		final Main m = login("test01", "1234");
		m.getTabHost().getTabWidget().getChildTabViewAt(3).performClick();
		assertEquals(3, m.getTabHost().getCurrentTab());
		final int lookups = asked(nnType.LOOKUP);
		m.findViewById(R.id.btnLookup).performClick();
		assertEquals("조회기간을 선택해 주십시요.", ShadowToast.getTextOfLatestToast());
		// With no period picked the app shows the toast and sends no lookup.
		assertEquals(lookups, asked(nnType.LOOKUP));

		// Selects the whole period.
		m.findViewById(R.id.btntotal).performClick();
		m.findViewById(R.id.btnLookup).performClick();
		final ListView l = (ListView) m.findViewById(R.id.list_lookup);
		until("lookup", () -> find(Global.Data.mLookupData, 2002) != null && l.getAdapter().getCount() == Global.Data.mLookupData.size()
				&& text(m, R.id.estm_done).endsWith("개"));
		assertTrue(m.findViewById(R.id.btntotal).isEnabled());
		// with the whole period on the buttons, a date button still opens its picker
		m.findViewById(R.id.btnStart).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof DatePickerDialog && ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().dismiss();
		int i = Global.Data.mLookupData.indexOf(find(Global.Data.mLookupData, 2002));
		// A call done for another office shows its store with the "(타)" suffix.
		assertEquals("강남분식(타)", ((TextView) l.getAdapter().getView(i, null, l).findViewById(R.id.lookup_txt_store)).getText().toString());
		i = Global.Data.mLookupData.indexOf(find(Global.Data.mLookupData, 1000));
		assertEquals("남산피자", ((TextView) l.getAdapter().getView(i, null, l).findViewById(R.id.lookup_txt_store)).getText().toString());

		// the office's policy asks for the done list again every second: the reply refills the done tab
		final int done = asked(nnType.Req.COMPLETE), msgs = asked(nnType.MSGREQ);
		until("done list again", () -> {
			// Each poll runs one second of the main looper's fake time, which fires the one-second
			// done-list timer set in startServer.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			return asked(nnType.Req.COMPLETE) > done && asked(nnType.MSGREQ) > msgs;
		});
		ListView dl = (ListView) m.findViewById(R.id.listComplete);
		assertNotNull(find(Global.Data.mDoneSeq, 1000));
		assertEquals(Global.Data.mDoneSeq.size(), dl.getAdapter().getCount());
	}

	@Test
	public void optionsMenuAndToolbarOpenWhatTheyName() throws Exception {
		final Main m = login("test01", "1234");
		// A PopupMenu supplies an empty Menu for Main to inflate into.
		Menu menu = new PopupMenu(m, m.findViewById(R.id.wtit_btn_menu)).getMenu();
		assertTrue(m.onCreateOptionsMenu(menu));
		// The card item stays hidden for this office.
		assertFalse(menu.findItem(R.id.menu_viewcd).isVisible());	// no card reader at this office
		Object[][] opens = { { R.id.menu_settings, OptionActivity.class }, { R.id.menu_search, SearchDoneActivity.class },
				{ R.id.menu_viewnotice, NoticeView.class }, { R.id.menu_salary, SalaryActivity.class } };
		for (Object[] o : opens) {
			// Each item must start its activity; started() fails after the timeout otherwise.
			m.onOptionsItemSelected(menu.findItem((Integer) o[0]));
			started((Class<?>) o[1]);
		}
		int lists = asked(nnType.Req.ORDLIST);
		m.onOptionsItemSelected(menu.findItem(R.id.menu_refresh));
		until("refresh", () -> asked(nnType.Req.ORDLIST) > lists);
		m.onOptionsItemSelected(menu.findItem(R.id.menu_toolbar));
		// The toolbar item hides the toolbar.
		assertEquals(View.GONE, m.findViewById(R.id.main_toolbar).getVisibility());
		m.onPrepareOptionsMenu(menu);
		// With the toolbar hidden, preparing the menu changes the item's title to the one that
		// shows it again.
		assertEquals("툴바 보기", menu.findItem(R.id.menu_toolbar).getTitle().toString());

		m.findViewById(R.id.btnStoreList).performClick();
		// The store list opens in lookup mode.
		assertEquals("lookup", started(StoreListActivity.class).getStringExtra("MODE"));
	}

	@Test
	public void contextMenusOfTheRidersListsAndSwipeToTake() throws Exception {
		final Main m = login("test01", "1234");
		// my calls: long press a row, "완료 처리" finishes it
		m.getTabHost().setCurrentTab(1);
		ListView my = (ListView) m.findViewById(R.id.listView2);
		// The long press on 2003 in my calls, then its "complete" menu item.
		pick(my, Global.Data.mMySeq.indexOf(find(Global.Data.mMySeq, 2003)), R.id.complete);
		until("done", () -> find(Global.Data.mDoneSeq, 2003) != null);

		// done calls: long press a row, "주소 수정" sends the new address
		m.getTabHost().setCurrentTab(2);
		ListView done = (ListView) m.findViewById(R.id.listComplete);
		pick(done, Global.Data.mDoneSeq.indexOf(find(Global.Data.mDoneSeq, 1000)), R.id.editdone_addr);
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dlg.getWindow().getDecorView().findViewWithTag("addr")).setText("중구 남대문로 10");
		dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		until("address", () -> "중구 남대문로 10".equals(AppRun.server.getCall(1000).TO));

		// new calls: a right-to-left swipe on a row takes that call
		m.getTabHost().setCurrentTab(0);
		Ord o = new Ord();
		o.FROM = "중앙치킨";
		o.TO = "중구 퇴계로 100";
		final int seq = AppRun.server.pushNew(o);
		until("new call", () -> find(Global.Data.mOrderSeq, seq) != null);
		ListView nl = (ListView) m.findViewById(R.id.sb_list);
		// Lays out the whole window so the list has children and a width.
		layout(nl);
		View row = nl.getChildAt(Global.Data.mOrderSeq.indexOf(find(Global.Data.mOrderSeq, seq)) - nl.getFirstVisiblePosition());
		// The finger starts 10 px from the right edge, e.g. 470 on 480, and ends 300 px to the
		// left at 170.
		float y = row.getTop() + row.getHeight() / 2f, x = nl.getWidth() - 10;
		long t = SystemClock.uptimeMillis();
		nl.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		nl.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x - 150, y, 0));
		nl.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x - 300, y, 0));
		until("taken", () -> find(Global.Data.mMySeq, seq) != null);
		assertEquals("test01", AppRun.server.getRider(seq));
	}

	private static void layout(ListView l) {
		View root = l.getRootView();
		// Measuring from the root view lays out the tab content that holds the list at 480x800.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
	}

	/** Long-presses row i of a list and picks that item of its context menu. */
	private static void pick(ListView l, int i, int id) throws Exception {
		layout(l);
		// Fails unless the long press opened a context menu; the menu shows as an alert dialog.
		assertTrue(l.showContextMenuForChild(l.getChildAt(i - l.getFirstVisiblePosition())));
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		ListView items = menu.getListView();
		// Menu items are matched by id, not by position, so their order may change.
		for (int k = 0; k < items.getAdapter().getCount(); k++)
			if (((MenuItem) items.getAdapter().getItem(k)).getItemId() == id) {
				shadowOf(menu).clickOnItem(k);
				return;
			}
		throw new AssertionError("no such menu item");
	}
}
