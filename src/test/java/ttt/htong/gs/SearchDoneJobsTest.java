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

	private static void pick(Main m, int button, int y, int mon, int d) throws Exception {
		m.findViewById(button).performClick();
		DatePickerDialog dlg = (DatePickerDialog) ShadowDialog.getLatestDialog();
		dlg.updateDate(y, mon, d);
		dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.waitFor("date", 5000, () -> !dlg.isShowing());
	}

	@Test
	public void searchScreenShowsDoneCallsOfPickedDays() throws Exception {
		Main m = OtherScreens.login(main);
		m.getTabHost().getTabWidget().getChildTabViewAt(3).performClick();
		pick(m, R.id.btnStart, 2024, 4, 2);
		pick(m, R.id.btnEnd, 2024, 4, 2);
		m.findViewById(R.id.btnLookup).performClick();
		ListView lookup = (ListView) m.findViewById(R.id.list_lookup);
		AppRun.waitFor("lookup", 10000, () -> lookup.getAdapter().getCount() == 1);

		shadowOf((Activity) m).clickMenuItem(R.id.menu_search);
		SearchDoneActivity s = AppRun.next(m, SearchDoneActivity.class).get();
		ListView lv = (ListView) s.findViewById(R.id.sb_list);
		assertEquals(1, lv.getAdapter().getCount());
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("남산피자", ((TextView) row.findViewById(R.id.txtFrom)).getText().toString());
		assertEquals("중구 남대문로 9", ((TextView) row.findViewById(R.id.txtTo)).getText().toString());
	}
}
