/*
 * Logs in, switches to the lookup tab, and picks a start and end day through the date pickers. It
 * then presses lookup and checks the list and the done-count label. Next it opens the search
 * screen on the same result, and finally looks up a period with no done calls. pick drives one
 * date button and lookup drives the whole lookup, each waiting for its step to finish before the
 * next.
 */
package ttt.htong.gs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import ttt.bestcall.gs.AppRun;
import ttt.bestcall.gs.Main;
import ttt.bestcall.gs.R;

/** Job 12: the done calls of the days picked on the lookup tab, shown by the search screen. */
@RunWith(RobolectricTestRunner.class)
public class SearchDoneJobsTest {
	@SuppressWarnings("unchecked")
	private final ActivityController<Main>[] main = new ActivityController[1];

	@After
	public void close() {
		AppRun.stop();
	}

	/**
	 * Each picker is taken as the latest dialog right after its button is clicked; waiting for it
	 * to close keeps the two picks from overlapping.
	 */
	private static void pick(Main m, int button, int y, int mon, int d) throws Exception {
		m.findViewById(button).performClick();
		DatePickerDialog dlg = (DatePickerDialog) ShadowDialog.getLatestDialog();
		dlg.updateDate(y, mon, d);
		dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.waitFor("date", 5000, () -> !dlg.isShowing());
	}

	/** Looks up the days picked (months from 0, as the picker gives them); waits for the estimate. */
	private static void lookup(Main m, int y, int mon, int d, int y2, int mon2, int d2) throws Exception {
		pick(m, R.id.btnStart, y, mon, d);
		pick(m, R.id.btnEnd, y2, mon2, d2);
		m.findViewById(R.id.btnLookup).performClick();
		// The start button being enabled again is what this wait takes as the lookup having
		// finished.
		AppRun.waitFor("estimate", 10000, () -> m.findViewById(R.id.btnStart).isEnabled());
	}

	private static String text(Main m, int id) {
		return ((TextView) m.findViewById(id)).getText().toString();
	}

	@Test
	public void searchScreenShowsDoneCallsOfPickedDays() throws Exception {
		Main m = OtherScreens.login(main);
		// Tab index 3, the fourth tab, holds the lookup list.
		m.getTabHost().getTabWidget().getChildTabViewAt(3).performClick();
		ListView lookup = (ListView) m.findViewById(R.id.list_lookup);
		lookup(m, 2024, 4, 2, 2024, 4, 2);
		// The picker's month 4 shows as 5, because the button text counts months from 1.
		assertEquals("2024-5-2", text(m, R.id.btnStart));
		AppRun.waitFor("lookup", 10000, () -> lookup.getAdapter().getCount() == 1);
		assertEquals("1개", text(m, R.id.estm_done));

		shadowOf((Activity) m).clickMenuItem(R.id.menu_search);
		ActivityController<SearchDoneActivity> sc = AppRun.next(m, SearchDoneActivity.class);
		SearchDoneActivity s = sc.get();
		ListView lv = (ListView) s.findViewById(R.id.sb_list);
		assertEquals(1, lv.getAdapter().getCount());
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("남산피자", ((TextView) row.findViewById(R.id.txtFrom)).getText().toString());
		assertEquals("중구 남대문로 9", ((TextView) row.findViewById(R.id.txtTo)).getText().toString());
		// The search screen is taken down before the second lookup, so only Main is left running.
		sc.pause().stop().destroy();

		// a period without done calls: none listed and none counted
		lookup(m, 2024, 6, 1, 2024, 6, 31);
		AppRun.waitFor("lookup", 10000, () -> lookup.getAdapter().getCount() == 0);
		// When nothing is found, the count label is empty rather than showing a zero count.
		assertEquals("", text(m, R.id.estm_done));
	}
}
