package ttt.htong.gs;

import android.app.Dialog;
import android.app.TabActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.android.controller.ActivityController;

import ttt.bestcall.gs.AppRun;
import ttt.bestcall.gs.Main;
import ttt.bestcall.gs.R;

/**
 * What the job tests of the other screens share: the login and finding views.
 */
public class OtherScreens {
	/** Logs in as test01 through the login screen; Main once its lists have come. */
	static Main login(ActivityController<Main>[] main) throws Exception {
		final LoginActivity login = AppRun.launch(main).get();
		((TextView) login.findViewById(R.id.txtid)).setText("test01");
		((TextView) login.findViewById(R.id.txtpw)).setText("1234");
		login.findViewById(R.id.btnLoginOk).performClick();
		AppRun.waitFor("login", 10000, () -> login.isFinishing() && Global.Data.getOrd(1003) != null);
		return main[0].get();
	}

	static <T extends View> List<T> views(View v, Class<T> cls, List<T> out) {
		if (cls.isInstance(v))
			out.add(cls.cast(v));
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				views(((ViewGroup) v).getChildAt(i), cls, out);
		return out;
	}

	static <T extends View> List<T> views(Dialog d, Class<T> cls) {
		return views(d.getWindow().getDecorView(), cls, new ArrayList<T>());
	}
}
