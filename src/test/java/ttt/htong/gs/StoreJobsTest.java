/*
 * Drives the store list in its three uses: store info with a map link, card registration by form,
 * and card registration by gallery pictures. It also tests the gallery on its own. A local
 * HttpServer records every card-registration request as path with query plus body, and answers
 * with the answer field. A content provider registered under MediaStore's authority gives the
 * gallery its picture rows. Results between screens are handed on with receiveResult, and
 * thumbnail loads are queued so the tests choose the order in which they finish.
 */
package ttt.htong.gs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import nn.util.custom.GallaryActivity;
import nn.util.custom.GallaryViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaStore;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import ttt.bestcall.gs.AppRun;
import ttt.bestcall.gs.Main;
import ttt.bestcall.gs.R;
import ttt.htong.gps.MapActivity;

/** Job 11: store list, store info, card registration of a store (text and pictures), gallery. */
@RunWith(RobolectricTestRunner.class)
public class StoreJobsTest {
	@SuppressWarnings("unchecked")
	private final ActivityController<Main>[] main = new ActivityController[1];

	/** The office's web server: what it was sent (query, then body), and its answer. */
	private HttpServer web;
	/**
	 * The server thread adds while the test thread reads, so a copy-on-write list is used; each
	 * entry is {path?rawQuery, body}.
	 */
	private final List<String[]> posts = new CopyOnWriteArrayList<String[]>();
	/**
	 * Success by default; a test sets a refusal before logging in, and volatile lets the server
	 * thread see the new value.
	 */
	private volatile String answer = "<cardreg><suc>true</suc></cardreg>";

	/** The device's picture store (MediaStore): the one picture at path. */
	public static class Media extends ContentProvider {
		/**
		 * Static because Robolectric creates the provider, not the test; it must be set before
		 * setupContentProvider is called.
		 */
		static String path;

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri u, String[] cols, String sel, String[] args, String sort) {
			MatrixCursor c = new MatrixCursor(cols);
			// Whatever the query asks for, it returns one row of path and 7; MatrixCursor.addRow
			// throws unless the caller asks for exactly two columns.
			c.addRow(new Object[] {path, 7});
			return c;
		}

		public String getType(Uri u) {
			return null;
		}

		public Uri insert(Uri u, ContentValues v) {
			return null;
		}

		public int delete(Uri u, String s, String[] a) {
			return 0;
		}

		public int update(Uri u, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	/** The device's picture store with two pictures. */
	public static class TwoPictures extends Media {
		public Cursor query(Uri u, String[] cols, String sel, String[] args, String sort) {
			MatrixCursor c = new MatrixCursor(cols);
			c.addRow(new Object[] {"/sdcard/a.png", 7});
			// Two rows in this order, so grid positions 0 and 1 are a.png then b.png.
			c.addRow(new Object[] {"/sdcard/b.png", 8});
			return c;
		}
	}

	@Before
	public void startWeb() throws Exception {
		// Port 0 takes any free port; backlog 0 leaves the queue length to the system.
		web = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// A prefix context, so both the text and the img registration paths land in this one
		// handler.
		web.createContext("/gs/cardreg/", ex -> {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			try (InputStream in = ex.getRequestBody()) {
				in.transferTo(body);
			}
			// The query is kept in its raw, percent-encoded form; the text test decodes only the
			// body.
			posts.add(new String[] {ex.getRequestURI().getPath() + "?" + ex.getRequestURI().getRawQuery(),
					body.toString("UTF-8")});
			byte[] a = answer.getBytes("UTF-8");
			// The length sent is the exact byte count, so the client can read the whole answer
			// without waiting for the close.
			ex.sendResponseHeaders(200, a.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(a);
			}
		});
		web.start();
		// Points the app's NoticeView at this server's port; the card-registration requests the
		// tests expect arrive on this same server.
		Global.cfgData.wvData.NoticeView = "http://127.0.0.1:" + web.getAddress().getPort() + "/gs/notice";
	}

	@After
	public void close() {
		AppRun.stop();
		// Stops at once, after AppRun.stop.
		web.stop(0);
	}

	/** The store list opened by a button of Main, once its stores are shown. */
	private ActivityController<StoreListActivity> openStores(Main m, int button) throws Exception {
		m.findViewById(button).performClick();
		ActivityController<StoreListActivity> sc = AppRun.next(m, StoreListActivity.class);
		ListView lv = (ListView) sc.get().findViewById(R.id.stlist_list);
		// All three stores must be listed before a test taps a row by its position.
		AppRun.waitFor("stores", 10000, () -> lv.getAdapter().getCount() == 3);
		return sc;
	}

	/** A picture file of that size. */
	private static File picture(File f, int w, int h) throws Exception {
		try (FileOutputStream os = new FileOutputStream(f)) {
			Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, os);
		}
		return f;
	}

	/** The file a post carried. */
	private String posted(int i) {
		String body = posts.get(i)[1];
		// The file part starts after the first blank line following filename= (hence +4 for the
		// two CRLFs) and ends before the last CRLF and dashes, where the closing boundary begins.
		return body.substring(body.indexOf("\r\n\r\n", body.indexOf("filename=")) + 4, body.lastIndexOf("\r\n--"));
	}

	private static void tapRow(StoreListActivity sl, int row) throws Exception {
		((ListView) sl.findViewById(R.id.stlist_list)).performItemClick(null, row, row);
		AppRun.waitFor("tap", 5000, () -> true);
	}

	/** A view of the gallery's first cell (the gallery sets the cell views' ids to the position). */
	private static <T extends View> T cell(GridView grid, Class<T> cls) {
		// getChildAt(0) is the first cell on screen, which the tests take to be position 0.
		return OtherScreens.views(grid.getChildAt(0), cls, new ArrayList<T>()).get(0);
	}

	private void waitToast(String text) throws Exception {
		AppRun.waitFor("toast " + text, 20000, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void storeListShowsStoresAndStoreInfoOpensMap() throws Exception {
		Main m = OtherScreens.login(main);
		StoreListActivity sl = openStores(m, R.id.btnStoreList).get();
		// Row 0 opens that store's info dialog; clicking its address starts MapActivity with LAT
		// and ADDR extras, read back as the next started activity.
		tapRow(sl, 0);
		Dialog info = ShadowDialog.getLatestDialog();
		assertEquals("중앙치킨", ((TextView) info.findViewById(R.id.storeinfo_name)).getText().toString());
		assertEquals("02-111-2222", ((TextView) info.findViewById(R.id.storeinfo_tel)).getText().toString());
		info.findViewById(R.id.storeinfo_addr).performClick();
		Intent map = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
		assertEquals(37.5663, map.getDoubleExtra("LAT", 0), 1e-6);
		assertEquals("서울 중구 태평로1가 31", map.getStringExtra("ADDR"));
	}

	@Test
	public void cardRegByTextPostsTheFormAndShowsTheRefusal() throws Exception {
		// Set before login so the one post gets the refusal, whose msg text the app must then show
		// as a toast.
		answer = "<cardreg><suc>false</suc><msg>사업자번호를 확인하세요.</msg></cardreg>";
		Main m = OtherScreens.login(main);
		ActivityController<StoreListActivity> sc = openStores(m, R.id.btnCardReg);
		StoreListActivity sl = sc.get();
		// Row 1 is the store checked below as store=S002.
		tapRow(sl, 1);
		AlertDialog how = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("남산피자 카드서류 접수", shadowOf(how).getTitle().toString());
		// The neutral button leads to the typed form; the picture test uses the positive button
		// for the gallery instead.
		how.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		CardRegInput in = AppRun.next(sl, CardRegInput.class).get();
		((TextView) in.findViewById(R.id.cardinput_bizid)).setText("2345678901");
		((TextView) in.findViewById(R.id.cardinput_name)).setText("남산피자");
		((TextView) in.findViewById(R.id.cardinput_birthday)).setText("700101");
		in.findViewById(R.id.cardinput_ok).performClick();
		// OK finishes the form at once; the post comes only after the form's result reaches the
		// list.
		assertTrue(in.isFinishing());
		// the store list was made again while the form was open (e.g. the phone turned)
		sl = sc.recreate().get();
		// The result goes to the recreated list, so the post must be made from the result alone,
		// not from state held by the old instance.
		shadowOf(sl).receiveResult(in.getIntent(), shadowOf(in).getResultCode(), shadowOf(in).getResultIntent());

		waitToast("사업자번호를 확인하세요.");
		assertEquals(1, posts.size());
		// Only the body is URL-decoded; ceo is empty because the test never typed it.
		String q = posts.get(0)[0], body = URLDecoder.decode(posts.get(0)[1], "UTF-8");
		assertTrue(q, q.startsWith("/gs/cardreg/text?") && q.contains("id=test01") && q.endsWith("&store=S002"));
		assertTrue(body, body.startsWith("bizid=2345678901&name=남산피자&ceo=&birthday=700101&"));
	}

	@Test
	public void cardRegByPicturePicksFromGalleryAndUploadsIt() throws Exception {
		Main m = OtherScreens.login(main);
		// 1600 by 1200 is landscape; the viewer check below expects it shown taller than wide.
		File pic = picture(new File(m.getFilesDir(), "doc.png"), 1600, 1200);
		Media.path = pic.getAbsolutePath();
		// The provider is registered only after path is set, and before the gallery opens.
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);

		StoreListActivity sl = openStores(m, R.id.btnCardReg).get();
		tapRow(sl, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		GallaryActivity g = AppRun.next(sl, GallaryActivity.class).get();
		GridView grid = (GridView) g.findViewById(R.id.grdImages);
		// The grid has one child once the single provider row is shown.
		AppRun.waitFor("grid", 5000, () -> grid.getChildCount() == 1);

		// nothing picked: stays open
		g.findViewById(R.id.btnSelect).performClick();
		// With nothing checked, the select button does not finish the gallery.
		assertTrue(!g.isFinishing());
		// the thumbnail opens the picture, turned upright
		cell(grid, ImageView.class).performClick();
		GallaryViewActivity v = AppRun.next(g, GallaryViewActivity.class).get();
		Bitmap shown = ((BitmapDrawable) ((ImageView) v.findViewById(R.id.imgView1)).getDrawable()).getBitmap();
		assertTrue(shown.getWidth() + "x" + shown.getHeight(), shown.getHeight() > shown.getWidth());

		// Checking the cell's box is what lets select finish with RESULT_OK; the result is then
		// handed to the list by hand, since Robolectric does not deliver it.
		cell(grid, CheckBox.class).performClick();
		g.findViewById(R.id.btnSelect).performClick();
		assertTrue(g.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(g).getResultCode());
		shadowOf(sl).receiveResult(g.getIntent(), Activity.RESULT_OK, shadowOf(g).getResultIntent());

		waitToast("카드등록 접수되었습니다.");
		assertEquals(1, posts.size());
		String q = posts.get(0)[0], body = posts.get(0)[1];
		// Row 0 is store S001, and its uploaded file is named S001_1.png.
		assertTrue(q, q.startsWith("/gs/cardreg/img?") && q.endsWith("&store=S001"));
		assertTrue(body, body.contains("name=\"file\"; filename=\"S001_1.png\""));

		// two pictures picked at once: each goes up as itself
		String two = picture(new File(m.getFilesDir(), "a.png"), 300, 200) + "|" + picture(new File(m.getFilesDir(), "b.png"), 40, 30);
		// Two picture files of different sizes, joined by '|' into one data extra, are handed to
		// the list as if the gallery had returned them.
		shadowOf(sl).receiveResult(g.getIntent(), Activity.RESULT_OK, new Intent().putExtra("data", two));
		// Three posts in all: the earlier single upload plus one for each picture.
		AppRun.waitFor("two uploads", 20000, () -> posts.size() == 3);
		// The last of the two new posts carries S001_2.
		assertTrue(posts.get(2)[1].contains("filename=\"S001_2.png\""));
		// The two file parts differ, so each upload carried its own picture rather than one
		// picture sent twice.
		assertTrue(!posted(1).equals(posted(2)));
	}

	/** Runs the pending thumbnail loads, each finding thumb, and shows their results. */
	private static void loadThumbs(List<Runnable> loads, Bitmap thumb) {
		// Every thumbnail query now yields thumb; the queued tasks run on this thread, the list is
		// emptied, and idling the main looper delivers their results to the views.
		ShadowMediaStore.setStubBitmapForThumbnails(thumb);
		for (Runnable r : loads)
			r.run();
		loads.clear();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static int shownWidth(ImageView iv) {
		return ((BitmapDrawable) iv.getDrawable()).getBitmap().getWidth();
	}

	@Test
	public void galleryCellReusedWhileLoadingShowsOnlyItsOwnThumbnail() throws Exception {
		Robolectric.setupContentProvider(TwoPictures.class, MediaStore.AUTHORITY);
		List<Runnable> loads = new ArrayList<Runnable>();
		// Every AsyncTask is queued in loads instead of being run, so the test decides which load
		// finishes first.
		ShadowPausedAsyncTask.overrideExecutor(loads::add);
		GallaryActivity g = Robolectric.buildActivity(GallaryActivity.class).setup().get();
		GridView grid = (GridView) g.findViewById(R.id.grdImages);
		// thumbnails are scaled to 384 high: a 2:1 picture shows 768 wide, a 1:2 one 192
		Bitmap wide = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888);
		Bitmap tall = Bitmap.createBitmap(50, 100, Bitmap.Config.ARGB_8888);
		// Drops the loads queued while the activity was set up, leaving only those from the
		// getView calls below.
		loads.clear();
		// a cell is scrolled from the first picture to the second before either thumbnail came
		View v = grid.getAdapter().getView(0, null, grid);
		ImageView iv = OtherScreens.views(v, ImageView.class, new ArrayList<ImageView>()).get(0);
		// The same view reused for position 1 queues a second load while the first is still
		// pending.
		grid.getAdapter().getView(1, v, grid);
		// loads[0] is position 0's load; it is held back so that position 1's load finishes first.
		List<Runnable> first = new ArrayList<Runnable>(loads.subList(0, 1));
		loads.remove(0);
		loadThumbs(loads, tall);
		assertEquals(192, shownWidth(iv));
		// Position 0's late load, with a wide thumb that would show 768 wide, must leave the cell
		// at 192.
		loadThumbs(first, wide);
		assertEquals(192, shownWidth(iv));
		// scrolled back: the second picture's thumbnail goes until the first one's comes
		grid.getAdapter().getView(0, v, grid);
		// Reusing the cell for position 0 clears the old drawable before its new load runs.
		assertNull(iv.getDrawable());
		loadThumbs(loads, wide);
		// Only the load queued by this last getView is pending, and it fills the cell.
		assertEquals(768, shownWidth(iv));
	}

	@Test
	public void galleryViewShowsSmallPictureAtItsOwnSize() throws Exception {
		File pic = new File(RuntimeEnvironment.getApplication().getFilesDir(), "small.png");
		try (FileOutputStream os = new FileOutputStream(pic)) {
			Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, os);
		}
		Intent i = new Intent(RuntimeEnvironment.getApplication(), GallaryViewActivity.class).putExtra("PATH", pic.getAbsolutePath());
		GallaryViewActivity v = Robolectric.buildActivity(GallaryViewActivity.class, i).setup().get();
		Bitmap shown = ((BitmapDrawable) ((ImageView) v.findViewById(R.id.imgView1)).getDrawable()).getBitmap();
		// A 60 by 80 picture is shown at 60 by 80, not scaled up to the screen.
		assertEquals("60x80", shown.getWidth() + "x" + shown.getHeight());
	}
}
