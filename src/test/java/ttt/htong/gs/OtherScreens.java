/*
 * Shared by the screen tests: logging in as test01 through AppRun, and collecting every view of
 * one class from a view tree, depth first.
 */
package ttt.htong.gs;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.android.controller.ActivityController;

import ttt.bestcall.gs.AppRun;
import ttt.bestcall.gs.Main;

/**
 * What the job tests of the other screens share: the login and finding views.
 */
public class OtherScreens {
	/** Logs in as test01 through the login screen; Main once its lists have come. */
	static Main login(ActivityController<Main>[] main) throws Exception {
		return AppRun.login(AppRun.launch(main).get(), "test01", "1234", () -> Global.Data.getOrd(1003) != null);
	}

	/**
	 * Pre-order walk: a parent comes before its children, so the get(0) and get(1) calls in the
	 * tests pick by this order.
	 */
	static <T extends View> List<T> views(View v, Class<T> cls, List<T> out) {
		if (cls.isInstance(v))
			out.add(cls.cast(v));
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				views(((ViewGroup) v).getChildAt(i), cls, out);
		return out;
	}

	static <T extends View> List<T> views(Dialog d, Class<T> cls) {
		// Starts at the dialog window's decor view, so the dialog's own layout and its buttons are
		// all searched.
		return views(d.getWindow().getDecorView(), cls, new ArrayList<T>());
	}
}
