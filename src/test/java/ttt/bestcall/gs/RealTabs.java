/*
 * Supplies empty Robolectric shadows for TabActivity, TabHost and TabHost.TabSpec that take the
 * place of the library's default ones, so their calls reach the framework's own tab code; the
 * first two extend the shadows of their superclasses.
 */
package ttt.bestcall.gs;

import android.app.TabActivity;
import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Main's tabs as the framework runs them: Robolectric's own TabActivity shadow hands out a TabHost
 * that is not the layout's, and its TabHost and TabSpec shadows add no tab indicators. These empty
 * shadows (registered in robolectric.properties) let the real code run.
 */
public class RealTabs {
	@Implements(TabActivity.class)
	public static class RealTabActivity extends ShadowActivityGroup {
	}

	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}
}
