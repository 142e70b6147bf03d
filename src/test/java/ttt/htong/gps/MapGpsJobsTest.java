package ttt.htong.gps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;

import gps.daum.GeocoderStandIn;
import gps.daum.daumService;
import nn.srv.Ord;
import nn.srv.nnAssign;
import nn.util.custom.OrdInfoActivity;

import org.junit.After;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import ttt.bestcall.gs.AppRun;
import ttt.bestcall.gs.Main;
import ttt.bestcall.gs.R;
import ttt.htong.gs.Global;
import ttt.htong.gs.LoginActivity;

// Names sort the test-mode test last: its position thread runs on until the JVM ends.
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MapGpsJobsTest {
	/**
	 * Handed to AppRun.launch at every login; JUnit builds a new test instance per method, so no
	 * controller carries from one test into the next.
	 */
	@SuppressWarnings("unchecked")
	private final ActivityController<Main>[] main = new ActivityController[1];
	/**
	 * Fake clock in milliseconds for the fixes; move adds a minute before each fix, so the first
	 * fix is stamped 1,060,000 ms and the second 1,120,000 ms, each newer than the last.
	 */
	private long mTime = 1000000;

	@After
	public void close() {
		AppRun.stop();
	}

	/** Logs in on a phone that allows location; toggles flips the save checkbox first. */
	private Main login(String id, String pw, int toggles) throws Exception {
		// Granted before the launch, so the app already finds fine location allowed when it
		// starts.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LoginActivity login = AppRun.launch(main).get();
		// The count matters to the app, not only to the box: eight clicks leave it as it began,
		// yet the test-mode test then expects Global.TestMode.
		for (int i = 0; i < toggles; i++)
			login.findViewById(R.id.login_chk_save).performClick();
		return AppRun.login(login, id, pw, () -> Global.Login.IsLogin);
	}

	private static LocationManager lm(Context ctx) {
		return (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
	}

	/** The phone's GPS gets a new fix (a minute later). */
	private void move(Context ctx, double lon, double lat) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLongitude(lon);
		l.setLatitude(lat);
		l.setTime(mTime += 60000);
		// Derived from the same value, so the first fix reads 1,060,000 ms and 1,060,000,000,000
		// ns and both clocks step 60 s per fix.
		l.setElapsedRealtimeNanos(mTime * 1000000L);
		shadowOf(lm(ctx)).simulateLocation(l);
	}

	private static void reported(double lon, double lat) throws Exception {
		// Always checks test01: it waits up to 10 s until the server's stored entry holds exactly
		// this longitude and latitude and a third value of 1.
		AppRun.waitFor("report " + lon, 10000, () -> {
			double[] l = AppRun.server.getLocation("test01");
			return l[0] == lon && l[1] == lat && l[2] == 1;
		});
	}

	private static void listening(Context ctx, boolean on) throws Exception {
		// The app counts as listening exactly when Global.Gps is among the listeners registered
		// with the shadow LocationManager.
		AppRun.waitFor("gps " + on, 10000,
				() -> shadowOf(lm(ctx)).getRequestLocationUpdateListeners().contains(Global.Gps) == on);
	}

	@Test
	public void gpsReportsPositionsAndFollowsOffice() throws Exception {
		Main m = login("test01", "1234", 0);
		move(m, 127.0364, 37.5000);
		reported(127.0364, 37.5000);
		move(m, 127.0400, 37.5100);
		reported(127.0400, 37.5100);

		// With GPS off for this rider the app must drop its listener. Turning it back on with 30
		// must register the listener again, so the next fix is reported.
		AppRun.server.setGps("test01", false, 0);
		listening(m, false);
		AppRun.server.setGps("test01", true, 30);
		listening(m, true);
		move(m, 127.0500, 37.5200);
		reported(127.0500, 37.5200);
	}

	@Test
	public void mapShowsCallFoundByGeocoderAndRider() throws Exception {
		GeocoderStandIn geo = new GeocoderStandIn(0);
		geo.start();
		daumService.GeoUrl = geo.getUrl();
		try {
			Main m = login("test01", "1234", 0);
			move(m, 127.0300, 37.4900);
			reported(127.0300, 37.4900);
			Ord o = new Ord();
			o.FROM = "중앙치킨";
			o.FROMADDR = "서울 중구 세종대로 1";
			o.mStoreLon = 126.9779;
			o.mStoreLat = 37.5663;
			o.TO = "역삼동 823번지 2층";
			OrdInfoActivity d = AppRun.openNew(m, o);
			// the geocoder does not know the address: the rider corrects it and searches again
			d.findViewById(R.id.oid_to).performClick();
			AppRun.waitFor("re-search dialog", 10000, () -> {
				AlertDialog a = ShadowAlertDialog.getLatestAlertDialog();
				return a != null && "지도 재조회".equals(String.valueOf(shadowOf(a).getTitle()));
			});
			AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
			((EditText) shadowOf(dlg).getView()).setText("역삼동 823");
			dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

			MapActivity map = AppRun.next(d, MapActivity.class).get();
			WebView wv = (WebView) map.findViewById(R.id.mapview);
			// The start point is the rider's last reported fix in short form: 127.0300 and 37.4900
			// appear as 127.03 and 37.49.
			assertEquals("http://map.example/gs?inilon=127.03&inilat=37.49", shadowOf(wv).getLastLoadedUrl());
			// The shadow WebView runs no page, so the test fires onPageFinished itself; after
			// that, the app's javascript: call is the last loaded URL.
			shadowOf(wv).getWebViewClient().onPageFinished(wv, shadowOf(wv).getLastLoadedUrl());
			// The order sets no guest coordinates, so the first pair comes from the geocoder's
			// answer for the corrected address. It is printed with six decimals and followed by
			// the TO text and the store's point.
			assertTrue(shadowOf(wv).getLastLoadedUrl(), shadowOf(wv).getLastLoadedUrl().startsWith(
					"javascript:addGuest(127.036400, 37.500000, '역삼동 823번지 2층', 126.977900, 37.566300,"));
			move(m, 127.0330, 37.4950);
			AppRun.waitFor("rider on the map", 10000,
					() -> "javascript:showGs(127.033000,37.495000,'')".equals(shadowOf(wv).getLastLoadedUrl()));
		} finally {
			geo.stop();
		}
	}

	@Test
	public void storeMapWithoutCallShowsStoreAndRouteToIt() throws Exception {
		Intent it = new Intent(RuntimeEnvironment.getApplication(), MapActivity.class);
		it.putExtra("MODE", "STORE");
		it.putExtra("LON", 126.9779);
		it.putExtra("LAT", 37.5663);
		it.putExtra("NAME", "중앙치킨");
		it.putExtra("ADDR", "서울 중구 세종대로 1");
		ActivityController<MapActivity> map = Robolectric.buildActivity(MapActivity.class, it).setup();
		WebView wv = (WebView) map.get().findViewById(R.id.mapview);
		// No login or server takes part: the map opens in STORE mode on the extras alone, centred
		// on the store's point.
		assertEquals("http://map.example/gs?inilon=126.9779&inilat=37.5663", shadowOf(wv).getLastLoadedUrl());
		shadowOf(wv).getWebViewClient().onPageFinished(wv, shadowOf(wv).getLastLoadedUrl());
		assertTrue(shadowOf(wv).getLastLoadedUrl(), shadowOf(wv).getLastLoadedUrl().startsWith("javascript:showTarget(126.977900, 37.566300, "));
		// the rider's first position after the page has loaded draws the route to the store
		MapActivity.updateGsLonLat(127.0300, 37.4900, true);
		// Lets the main looper run what the call queued before the URL is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("javascript:toTarget(127.030000,37.490000)", shadowOf(wv).getLastLoadedUrl());
		map.pause().stop().destroy();
	}

	@Test
	public void testModeSendsPositionsAroundFirstCall() throws Exception {
		AppRun.startServer().setRemain("test02", 50000);
		login("test02", "5678", 8);
		assertTrue(Global.TestMode);
		Ord o = new Ord();
		o.FROM = "남산피자";
		o.TO = "강남구 역삼동 736";
		o.mGstLon = 127.0330;
		o.mGstLat = 37.4989;
		int seq = AppRun.server.pushNew(o);
		Global.Service.sendToService(new nnAssign(seq, "test02"));
		// no real fix comes: after 15 s the test mode reports positions near the first call
		AppRun.waitFor("simulated report", 40000, () -> {
			double[] l = AppRun.server.getLocation("test02");
			return l[3] > 0 && Math.abs(l[0] - 127.0330) < 0.0025 && Math.abs(l[1] - 37.4989) < 0.0025;
		});
	}
}
