/*
 * Robolectric tests that store one card approval in the payment database, open its receipt screen,
 * and follow a print through the printer screen to the in-memory printer of PortMediator. The
 * tests read that printer's lines and set its status byte and power. Each test goes approval(),
 * then receipt(), then print(), which presses the print button and takes the printer screen that
 * opens. found() then plays the system's Bluetooth report of the paired printer. Printing finishes
 * off the test thread, so results are polled with AppRun.waitFor rather than read at once.
 */
package ttt.pay.isp1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.widget.TextView;

import com.dravalor.port.PortMediator;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;

import ttt.bestcall.gs.AppRun;
import ttt.bestcall.gs.R;
import ttt.pay.isp2.GlobalPay;
import ttt.pay.van.requestType;
import ttt.pay.van.udDbAuth;
import ttt.pay.van.vanFrInfo;
import ttt.pay.van.vanResponse;
import ttt.pay.van.vanType;

/** Job: the receipt of an approval is shown and printed on the Bluetooth receipt printer. */
@RunWith(RobolectricTestRunner.class)
public class ReceiptPrintJobsTest {
	/**
	 * The same address is used for the discovered device and for the saved printer file, so a
	 * search and a saved choice point at one printer.
	 */
	private static final String PRINTER = "00:11:22:33:44:55";
	private final PortMediator printer = PortMediator.getInstance();
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The printer screen of the running test, kept so that close() and the reprint in the first
	 * test can shut it; it is null while none is open.
	 */
	private ActivityController<PrinterActivity> shown;

	@Before
	public void setUp() {
		// PortMediator is one shared instance whose lines, status and power outlive a test, so
		// they are reset to an empty, ready, powered printer here. Bluetooth is turned on because
		// only one test expects an enable request.
		printer.clearPrinted();
		printer.setPrinterStatus(0);
		printer.setPrinterOn(true);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
	}

	@After
	public void close() {
		if (shown != null)
			shown.pause().stop().destroy();
	}

	/** A card approval kept as BcActivity keeps it; its SEQ. */
	private int approval() {
		vanResponse vr = new vanResponse();
		vr.mSuc = true;
		vr.mReqType = requestType.bcRequest;
		vr.mVan = vanType.UDID;
		vr.mAuthNo = "30012345";
		vr.mAuthDate = "2026-08-01 12:30:00";
		vr.mCardNo = "9410-12**-****-3456";
		vr.mIsName = "테스트카드";
		vr.mAcName = "테스트매입";
		vr.mHal = "00";
		vr.mTotal = 11000;
		vr.mCatId = "AT000001";
		// insert gives the SEQ that receipt() passes on as AUTHSEQ, and the database is closed
		// before the receipt screen reads it.
		udDbAuth db = GlobalPay.Db.getDb(app);
		int seq = db.insert(vr, new vanFrInfo("김밥천국", "1234567890", "AT000001", "홍길동", "F001", "02-123-4567",
				"서울 중구 1", null));
		db.close();
		return seq;
	}

	private ReceiptActivity receipt(int seq) {
		Intent i = new Intent(app, ReceiptActivity.class).putExtra("AUTHSEQ", seq);
		// setup() takes the screen through create, start and resume, so its views are filled when
		// this returns.
		return Robolectric.buildActivity(ReceiptActivity.class, i).setup().get();
	}

	private static String text(ReceiptActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Print pressed: the printer screen, and the paired printer found as the system reports it. */
	private PrinterActivity print(ReceiptActivity a, boolean discover) throws Exception {
		a.findViewById(R.id.rcpt_print).performClick();
		shown = AppRun.next(a, PrinterActivity.class);
		// With discover false nothing reports a device, so any print can only go to a printer the
		// screen already knows.
		if (discover)
			found();
		return shown.get();
	}

	private void found() {
		BluetoothDevice d = ShadowBluetoothDevice.newInstance(PRINTER);
		shadowOf(d).setName("Mobile Printer");
		shadowOf(d).setBondState(BluetoothDevice.BOND_BONDED);
		// ACTION_FOUND is sent before ACTION_DISCOVERY_FINISHED, as in a real search, and the
		// device is marked bonded so that it counts as paired.
		app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, d));
		app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
	}

	private void waitPrinted(final int lines) throws Exception {
		AppRun.waitFor("printed", 10000, new Callable<Boolean>() {
			public Boolean call() {
				// The wait ends once at least that many lines are printed; tests that wait for 8
				// take that as a printed receipt without reading the lines.
				return printer.getPrintedLines().size() >= lines;
			}
		});
	}

	private static boolean has(List<String> lines, String s) {
		// This is a substring match, so "1234567890 홍길동" passes when both values sit on one line
		// with one space between them.
		for (String l : lines)
			if (l.contains(s))
				return true;
		return false;
	}

	@Test
	public void approvalReceiptShownAndPrintedAgainOnSavedPrinter() throws Exception {
		ReceiptActivity a = receipt(approval());
		assertEquals("9410-12**-****-3456", text(a, R.id.rcpt_cardno));
		assertEquals("30012345", text(a, R.id.rcpt_authno));
		assertEquals("신용승인", text(a, R.id.rcpt_status));
		assertEquals("일시불", text(a, R.id.rcpt_installment));
		// The receipt is expected to split the 11000 total into 10000 of amount and 1000 of VAT,
		// which is one eleventh of the total.
		assertEquals("10000", text(a, R.id.rcpt_amount));
		assertEquals("1000", text(a, R.id.rcpt_vat));
		assertEquals("11000", text(a, R.id.rcpt_total));
		assertEquals("김밥천국", text(a, R.id.rcpt_seller));
		assertEquals("김밥천국", text(a, R.id.rcpt_store));

		print(a, true);
		// the printer takes the receipt a request at a time: wait for its last line, the store's address
		AppRun.waitFor("the whole receipt", 10000, new Callable<Boolean>() {
			public Boolean call() {
				return has(printer.getPrintedLines(), "서울 중구 1");
			}
		});
		List<String> first = printer.getPrintedLines();
		for (String s : new String[] { "AT000001", "9410-12**-****-3456", "테스트카드", "30012345", "김밥천국",
				"1234567890 홍길동", "02-123-4567", "서울 중구 1" })
			assertTrue(s + " in " + first, has(first, s));

		// closing the printer screen keeps the printer: the next print goes to it without a search
		shown.pause().stop().destroy();
		shown = null;
		// The lines are cleared so that the comparison below sees only the reprint, which must
		// match the first print line for line.
		printer.clearPrinted();
		print(a, false);
		waitPrinted(first.size());
		assertEquals(first, printer.getPrintedLines());
	}

	@Test
	public void bluetoothTurnedOnAtPrintThenPrinterFound() throws Exception {
		BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
		// With the adapter off, pressing print is expected to ask the system to enable Bluetooth,
		// for a result, instead of searching.
		shadowOf(bt).setEnabled(false);
		PrinterActivity p = print(receipt(approval()), false);
		Intent ask = shadowOf(p).getNextStartedActivityForResult().intent;
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.getAction());
		bt.cancelDiscovery(); // an adapter that is off runs no discovery
		// The adapter is turned on before the OK answer is delivered, as the system would do, so
		// the screen can start its search when the result arrives.
		shadowOf(bt).setEnabled(true);
		shadowOf(p).receiveResult(ask, Activity.RESULT_OK, null);
		assertTrue(bt.isDiscovering());
		found();
		waitPrinted(8);
	}

	@Test
	public void savedPrinterOffIsReportedAndSearched() throws Exception {
		// PRINTER is saved as the chosen printer before the print. While the stub printer is off,
		// BluetoothPort.connect throws, so the not-found toast is expected.
		GlobalPay.Util.saveUserFile(app, app.getFilesDir().getAbsolutePath() + "/print_device", PRINTER);
		printer.setPrinterOn(false);
		print(receipt(approval()), false);
		waitToast();
		assertEquals("프린터를 찾을 수 없습니다.", ShadowToast.getTextOfLatestToast());
		// turned on, the printer is found by the search
		printer.setPrinterOn(true);
		found();
		waitPrinted(8);
	}

	private static void waitToast() throws Exception {
		AppRun.waitFor("toast", 10000, new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getTextOfLatestToast() != null;
			}
		});
	}

	@Test
	public void printerNotReadyPrintsNothing() throws Exception {
		// Any status byte other than 0 makes the stub printer answer not ready.
		printer.setPrinterStatus(0x08);
		print(receipt(approval()), true);
		waitToast();
		assertEquals("프린터를 사용할 수 없습니다.", ShadowToast.getTextOfLatestToast());
		// When the toast appears, no line has reached the printer.
		assertTrue(printer.getPrintedLines().isEmpty());
	}
}
