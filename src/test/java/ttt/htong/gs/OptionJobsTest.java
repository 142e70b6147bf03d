/*
 * Opens the option screen from Main's settings menu, changes five options through their rows and
 * dialogs, then hands the screen's result back to Main and checks that Main applied each one. The
 * checks cover Global.pref, the window flags, the first tab's label, and the prefinfo file Main
 * writes. tap finds a row by its preference key and clicks it. Each dialog is read as the latest
 * one right after its tap, so the taps must stay in this order.
 */
package ttt.htong.gs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import ttt.bestcall.gs.AppRun;
import ttt.bestcall.gs.Main;
import ttt.bestcall.gs.R;
import ttt.htong.gs.pref.prefInfo;
import ttt.pay.isp1.cardReader;

/** Job 13: options changed through the option screen are saved and applied by Main on return. */
@RunWith(RobolectricTestRunner.class)
public class OptionJobsTest {
	/**
	 * AppRun.launch fills the single slot with Main's controller (other tests read main[0] after
	 * calling it), so the array is how the helper hands the controller back; the suppression
	 * covers creating a generic array.
	 */
	@SuppressWarnings("unchecked")
	private final ActivityController<Main>[] main = new ActivityController[1];

	@After
	public void close() {
		// Runs after every test, failed ones too, so whatever AppRun started for this test is
		// stopped before the next one.
		AppRun.stop();
	}

	/** Taps the row of the preference with this key in the option list. */
	private static void tap(PreferenceActivity a, String key) throws Exception {
		AppRun.waitFor("options", 5000, () -> true);
		ListView lv = a.getListView();
		ListAdapter ad = lv.getAdapter();
		// Only a row whose item is a Preference with this exact key matches; other adapter items
		// are passed over, and the position clicked is the adapter's own.
		for (int i = 0; i < ad.getCount(); i++) {
			Object o = ad.getItem(i);
			if (o instanceof Preference && key.equals(((Preference) o).getKey())) {
				// A null view is enough here: the list reports the click by position and id.
				lv.performItemClick(null, i, ad.getItemId(i));
				AppRun.waitFor(key, 5000, () -> true);
				return;
			}
		}
		// A key that matches no row fails here by name, rather than later on a dialog that never
		// opened.
		fail("no option " + key);
	}

	@Test
	public void optionsChangedOnScreenAreAppliedByMainOnReturn() throws Exception {
		Main m = OtherScreens.login(main);
		shadowOf((Activity) m).clickMenuItem(R.id.menu_settings);
		OptionActivity opt = AppRun.next(m, OptionActivity.class).get();

		// tab text size: a seek bar dialog (SeekBarPref, min 10)
		tap(opt, "pf_tabtextsize");
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Progress counts from the bar's minimum of 10, so 20 means size 30, which the sp text
		// size and the saved tabTextSize are checked against below.
		OtherScreens.views(d, SeekBar.class).get(0).setProgress(30 - 10);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// order widths: five seek bars, the first is the elapsed time (OrdWidPref)
		tap(opt, "prefWidth");
		d = ShadowAlertDialog.getLatestAlertDialog();
		// 7 on the first bar becomes OrdWidth.Wait 7; the other bars are left alone, and From is
		// expected back as 10.
		OtherScreens.views(d, SeekBar.class).get(0).setProgress(7);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// reader: a list, G7 is the fourth entry
		tap(opt, "pf_reader");
		// Index 3 is the fourth entry, checked below as cardReader.G7.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		// keep the screen on
		tap(opt, "pf_alwayslight");
		// tab text colour: the colour picker, brightness down to half, OK
		tap(opt, "pf_tabtext");
		Dialog cp = ShadowDialog.getLatestDialog();
		OtherScreens.views(cp, SeekBar.class).get(1).setProgress(50);
		// The picker is a plain Dialog, not an AlertDialog, so its OK is found among its buttons
		// by the platform's OK text.
		for (Button b : OtherScreens.views(cp, Button.class))
			if (b.getText().toString().equals(opt.getString(android.R.string.ok)))
				b.performClick();
		AppRun.waitFor("picker closed", 5000, () -> !cp.isShowing());
		// Only a change from the white default is asserted; the colour read here then becomes the
		// expected value for the tab label and for the saved file.
		int color = PreferenceManager.getDefaultSharedPreferences(opt).getInt("pf_tabtext", Color.WHITE);
		assertNotEquals(Color.WHITE, color);

		opt.finish();
		// Main gets RESULT_CANCELED and no data, as when the user backs out, so the checks below
		// show it applies the stored options without needing any result data.
		shadowOf((Activity) m).receiveResult(opt.getIntent(), Activity.RESULT_CANCELED, null);

		assertEquals(7, Global.pref.OrdWidth.Wait);
		assertEquals(10, Global.pref.OrdWidth.From);
		assertEquals(cardReader.G7, Global.pref.Reader);
		assertTrue((m.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		// The first tab's view is a RelativeLayout whose second child is the label.
		TextView tab = (TextView) ((RelativeLayout) m.getTabHost().getTabWidget().getChildAt(0)).getChildAt(1);
		assertEquals(color, tab.getCurrentTextColor());
		// 30 sp is turned into pixels by the display's metrics and compared within 0.01.
		assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 30, m.getResources().getDisplayMetrics()),
				tab.getTextSize(), 0.01f);

		// what Main saved for the service's next start reads back the same
		prefInfo saved = new prefInfo();
		saved.fromString(Global.util.readFileText(m.getFilesDir() + "/prefinfo", false));
		assertEquals(30, saved.tabTextSize);
		assertEquals(color, saved.tabTextColor);
		assertEquals(7, saved.OrdWidth.Wait);
		assertEquals(cardReader.G7, saved.Reader);
		assertTrue(saved.AlwaysLight);
	}
}
