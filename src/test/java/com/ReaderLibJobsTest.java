package com;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.dravalor.jpos.printer.ESCPOSPrinter;
import com.dravalor.jpos.request.BlockingReadStatus;
import com.dravalor.port.PortMediator;
import com.dravalor.port.android.BluetoothPort;
import com.dravalor.request.android.RequestHandler;
import com.gardelix.nfclibrary.NfcListener;
import com.gardelix.nfclibrary.Nfclib;
import com.prinotor.crpexport.MRReader;
import com.prinotor.crpexport.OnReadListener;
import com.seldelia.handler.SwipeCmd;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;

import ttt.bestcall.gs.AppRun;

/** Job: each card reader library reads a card's track from its device; the printer's status is read. */
@RunWith(RobolectricTestRunner.class)
public class ReaderLibJobsTest {
	private static final String TRACK = ";9410123456789012=2512101123?";
	private final Application app = RuntimeEnvironment.getApplication();
	private final List<String> got = new CopyOnWriteArrayList<String>();
	private HttpServer auth;
	private MRReader mr;
	private Nfclib g7;

	@After
	public void close() throws Exception {
		if (mr != null)
			mr.stop();
		if (auth != null)
			auth.stop(0);
		if (g7 != null) {
			Thread t = g7.mConnectedThread;
			g7.close();
			if (t != null)
				t.interrupt();
		}
	}

	private void waitGot(String what, final String s) throws Exception {
		AppRun.waitFor(what, 10000, new Callable<Boolean>() {
			public Boolean call() {
				return got.contains(s);
			}
		});
	}

	// ---- audio-jack reader (MRReader): the head's audio of a swipe

	/** The audio of a swipe of a 5-bit track (F2F: a pulse of alternating sign at each flux change). */
	private static short[] swipe(String track) {
		StringBuilder bits = new StringBuilder("000000000000000000000000000000");
		int lrc = 0;
		for (char ch : (track + "L").toCharArray()) {
			int c = ch == 'L' ? lrc : ch - 0x30;
			lrc ^= c;
			int ones = 0;
			for (int k = 0; k < 4; k++) {
				bits.append((c >> k) & 1);
				ones += (c >> k) & 1;
			}
			bits.append((ones & 1) == 0 ? 1 : 0);
		}
		bits.append("00000000000000000000");
		int bit = 24;
		short[] s = new short[100 + bits.length() * bit + 2000];
		int t = 100, sign = 1;
		for (int i = 0; i <= bits.length(); i++) {
			pulse(s, t, sign = -sign);
			if (i < bits.length() && bits.charAt(i) == '1')
				pulse(s, t + bit / 2, sign = -sign);
			t += bit;
		}
		return s;
	}

	private static void pulse(short[] s, int t, int sign) {
		s[t - 1] = (short) (sign * 4000);
		s[t] = (short) (sign * 8000);
		s[t + 1] = (short) (sign * 4000);
	}

	/** The reader's auth host on this machine, answering body; the reader asks it at start. */
	private String authHost(final String body, final List<String> asked) throws Exception {
		auth = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		auth.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws java.io.IOException {
				asked.add(ex.getRequestURI().toString());
				byte[] b = body.getBytes("UTF-8");
				ex.sendResponseHeaders(200, b.length);
				ex.getResponseBody().write(b);
				ex.close();
			}
		});
		auth.start();
		return "http://127.0.0.1:" + auth.getAddress().getPort() + "/";
	}

	private void startAudioReader(String answer, List<String> asked, final short[] audio) throws Exception {
		app.getSharedPreferences("sfmrreader.prefs", 0).edit().putString("authhost", authHost(answer, asked)).commit();
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			int pos = 0;

			public int readInShortArray(short[] a, int off, int n, boolean blocking) {
				for (int i = 0; i < n; i++)
					a[off + i] = pos < audio.length ? audio[pos++] : 0;
				if (pos >= audio.length)
					try {
						Thread.sleep(5); // the device gives the silence as it comes
					} catch (InterruptedException e) {
					}
				return n;
			}
		});
		MRReader.authKey("KEY0001");
		mr = new MRReader(app);
		mr.attachOnReadListener(new OnReadListener() {
			public void onMRRead(char[] value, short tagType) {
				got.add(tagType + new String(value));
			}

			public void onMRStatusChanged(int oldStatus, int newStatus) {
				got.add("status" + newStatus);
			}

			public void onMRStop() {
			}
		});
		mr.start();
	}

	@Test
	public void audioReaderVerifiesKeyThenReadsSwipe() throws Exception {
		List<String> asked = new CopyOnWriteArrayList<String>();
		startAudioReader("[Q[W[1]Q]W]", asked, swipe(TRACK));
		waitGot("track", "2" + TRACK);
		assertEquals(1, asked.size());
		assertTrue(asked.get(0), asked.get(0).startsWith("/auth.php?ty=android&app=ttt.bestcall.gs&ac=verify"));
		assertTrue(asked.get(0), asked.get(0).contains("&authKey=KEY0001"));
	}

	@Test
	public void audioReaderWithStoppedKeyDoesNotRecord() throws Exception {
		List<String> asked = new CopyOnWriteArrayList<String>();
		startAudioReader("[Q[W[-1]Q]W]", asked, swipe(TRACK));
		AppRun.waitFor("message", 10000, new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getTextOfLatestToast() != null;
			}
		});
		assertEquals("사용이 정지된 인증키입니다. 개통 대리점에 확인해주세요.", ShadowToast.getTextOfLatestToast());
		assertTrue(got.isEmpty());
	}

	// ---- Bluetooth reader (Nfclib): the packet of a card read over RFCOMM

	private void startBtReader(String name) {
		BluetoothDevice d = ShadowBluetoothDevice.newInstance("00:11:22:33:44:77");
		shadowOf(d).setName(name);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(d));
		g7 = new Nfclib();
		g7.setup();
		g7.setListener(new NfcListener() {
			public void processEvent(Object data, int event) {
				got.add(event == Nfclib.EVT_CARD_READ ? "read" + data : "evt" + event);
			}
		});
		g7.connectBt();
	}

	@Test
	public void bluetoothReaderReadsCardPacket() throws Exception {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		startBtReader("UIDS G7");
		AppRun.waitFor("connection", 10000, new Callable<Boolean>() {
			public Boolean call() {
				return got.contains("evt" + Nfclib.EVT_CONNECT_OK) && g7.mConnectedThread != null;
			}
		});
		// the reader's end of the RFCOMM link
		Thread link = g7.mConnectedThread;
		Field f = link.getClass().getDeclaredField("mmSocket");
		f.setAccessible(true);
		OutputStream dev = shadowOf((BluetoothSocket) f.get(link)).getInputStreamFeeder();
		// SOH, 7 header bytes (plain data), the track, 3 trailing bytes, EOT
		ByteArrayOutputStream p = new ByteArrayOutputStream();
		p.write(new byte[] { 0x01, 0, 0x20, 0, 0x02, 0, 0, 0 });
		p.write(TRACK.getBytes("US-ASCII"));
		p.write(new byte[] { 0x03, 0x30, 0x30, 0x04 });
		dev.write(p.toByteArray());
		dev.flush();
		waitGot("track", "read" + TRACK);
	}

	@Test
	public void bluetoothReaderOffOrNotPairedIsReported() {
		startBtReader("UIDS G7");
		assertTrue(got.contains("evt" + Nfclib.EVT_BT_DISABLE));
		got.clear();
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		startBtReader("Headset");
		assertEquals(Collections.singletonList("evt" + Nfclib.EVT_DEV_NOT_FOUND), got);
	}

	// ---- swipe reader (SwipeCmd): the read command for a sale or a refund

	@Test
	public void swipeReaderReadCommandCarriesAmounts() {
		assertArrayEquals(new byte[] { 0, 0, 0, 0, 0, 0, 0x3A, (byte) 0x98, 0, 0, 0x03, (byte) 0xE8 },
				SwipeCmd.MakeReadParameter(SwipeCmd.TRANS_SALE, "15000", "1000", ""));
		assertArrayEquals(new byte[] { 0, 0, 0, 2, '7', '7', 0, 0, 0x3A, (byte) 0x98, 0, 0, 0, 0 },
				SwipeCmd.MakeReadParameter(SwipeCmd.TRANS_REFUND, "15000", "0", "77"));
		assertNull(SwipeCmd.MakeReadParameter(SwipeCmd.TRANS_AUTO, "15000", "0", ""));
	}

	// ---- receipt printer: its status byte

	@Test
	public void printerStatusIsReadAndNoAnswerTimesOut() throws Exception {
		BluetoothPort port = BluetoothPort.getInstance();
		port.connect(ShadowBluetoothDevice.newInstance("00:11:22:33:44:66"));
		Thread h = new Thread(new RequestHandler());
		h.start();
		try {
			PortMediator.getInstance().setPrinterStatus(0x12);
			assertEquals(0x12, new ESCPOSPrinter("").status());
		} finally {
			h.interrupt();
			h.join(2000);
		}
		// the printer does not answer: no status
		byte[] buf = new byte[1];
		assertEquals(-1, new BlockingReadStatus(500).readData(buf));
		port.disconnect();
		assertEquals(-1, new ESCPOSPrinter("").status());
	}
}
