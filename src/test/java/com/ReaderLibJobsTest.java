/*
 * Runs under Robolectric and drives each reader library through fake input. MRReader gets
 * synthetic audio samples, Nfclib gets bytes fed into a shadow RFCOMM socket, and SwipeCmd and the
 * printer classes are called directly. Listener callbacks from reader threads append short tagged
 * strings to got, and the tests wait on that list. The @After method stops any audio or Bluetooth
 * reader a test left running.
 */
package com;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.media.AudioRecord;
import android.os.Looper;

import com.dravalor.jpos.printer.ESCPOSPrinter;
import com.dravalor.jpos.request.BlockingReadStatus;
import com.dravalor.jpos.request.RequestQueue;
import com.dravalor.port.PortMediator;
import com.dravalor.port.android.BluetoothPort;
import com.dravalor.request.android.RequestHandler;
import com.gardelix.nfclibrary.NfcListener;
import com.gardelix.nfclibrary.Nfclib;
import com.prinotor.crpexport.MRReader;
import com.prinotor.crpexport.OnReadListener;
import com.seldelia.handler.SwipeCmd;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;

import ttt.bestcall.gs.AppRun;

/** Job: each card reader library reads a card's track from its device; the printer's status is read. */
@RunWith(RobolectricTestRunner.class)
public class ReaderLibJobsTest {
	private static final String TRACK = ";9410123456789012=2512101123?";
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Copy-on-write, because reader threads add to it while the test thread reads it.
	 */
	private final List<String> got = new CopyOnWriteArrayList<String>();
	private MRReader mr;
	private Nfclib g7;

	@After
	public void close() throws Exception {
		if (mr != null)
			mr.stop();
		if (g7 != null) {
			// Taken before close, so the connection thread can still be interrupted afterwards.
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

	/**
	 * The audio of a swipe of a 5-bit track (F2F: a pulse of alternating sign at each flux change),
	 * with the bit at index bad (counted from the first of the track) flipped; -1 flips none.
	 */
	private static short[] swipe(String track, int bad) {
		// Thirty zero bits lead the track; bad counts from after them, hence the 30 + bad below.
		StringBuilder bits = new StringBuilder("000000000000000000000000000000");
		int lrc = 0;
		for (char ch : (track + "L").toCharArray()) {
			// Each character becomes its code minus 0x30, then four data bits least significant
			// first, then a parity bit set when the ones count is even, which makes the five bits
			// odd. The extra L carries the XOR of all values before it.
			int c = ch == 'L' ? lrc : ch - 0x30;
			lrc ^= c;
			int ones = 0;
			for (int k = 0; k < 4; k++) {
				bits.append((c >> k) & 1);
				ones += (c >> k) & 1;
			}
			bits.append((ones & 1) == 0 ? 1 : 0);
		}
		if (bad >= 0)
			bits.setCharAt(30 + bad, bits.charAt(30 + bad) == '1' ? '0' : '1');
		bits.append("00000000000000000000");
		// Each bit cell spans 24 samples. A transition of alternating sign starts every cell, and
		// a 1 adds another at mid-cell, t + 12. The loop runs one past the last bit to close the
		// final cell; 100 samples lead and 2000 trail.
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
		// t is at least 100 and ends well before the array's end, so t-1 and t+1 stay in range.
		s[t - 1] = (short) (sign * 4000);
		s[t] = (short) (sign * 8000);
		s[t + 1] = (short) (sign * 4000);
	}

	/** The audio-jack reader as the app makes it, with a listener that keeps what it reads. */
	private MRReader audioReader() {
		mr = new MRReader(app);
		mr.attachOnReadListener(new OnReadListener() {
			public void onMRRead(char[] value, short tagType) {
				// The tag comes first, so a track read with tag 2 is recorded as "2" followed by
				// the track.
				got.add(tagType + new String(value));
			}

			public void onMRStatusChanged(int oldStatus, int newStatus) {
				got.add("status" + newStatus);
			}

			public void onMRStop() {
			}
		});
		return mr;
	}

	@Test
	public void audioReaderWithoutAuthKeyShowsMessageAndDoesNotRecord() throws Exception {
		// Without authentication settings start() must refuse. The test waits for any toast, then
		// checks its text, that recording never began and that nothing was read.
		audioReader().start();
		AppRun.waitFor("message", 10000, new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getTextOfLatestToast() != null;
			}
		});
		assertEquals("인증 설정 후 사용하세요.", ShadowToast.getTextOfLatestToast());
		assertFalse(mr.isRecording());
		assertTrue(got.isEmpty());
	}

	/** The samples in the recording thread's reads: buffers of the recorder's minimum size. */
	private void hand(short[] audio) {
		// Chunks match the size the recording thread would read; the last chunk is zero-padded to
		// full length.
		int n = AudioRecord.getMinBufferSize(MRReader.RECORDER_SAMPLERATE_FULL, MRReader.RECORDER_CHANNELS,
				MRReader.RECORDER_AUDIO_ENCODING);
		for (int pos = 0; pos < audio.length; pos += n) {
			short[] b = new short[n];
			System.arraycopy(audio, pos, b, 0, Math.min(n, audio.length - pos));
			// handle is called directly, without start(), so decoding runs on the calling thread.
			mr.handle(b, n);
		}
	}

	@Test
	public void audioReaderDecodesSwipeAndDropsBadBit() throws Exception {
		audioReader();
		// A flipped bit must yield no read at all rather than a damaged track.
		hand(swipe(TRACK, 7));
		assertTrue(got.toString(), got.isEmpty());
		hand(swipe(TRACK, -1));
		assertEquals(Collections.singletonList("2" + TRACK), got);
		// a listener that detaches itself on its read: the reading thread goes on
		mr.attachOnReadListener(new OnReadListener() {
			public void onMRRead(char[] value, short tagType) {
				mr.detachOnReadListener(this);
			}

			public void onMRStatusChanged(int oldStatus, int newStatus) {
			}

			public void onMRStop() {
			}
		});
		// Runs on its own thread, so a listener removing itself mid-callback shows up as a hang
		// caught by the join limit instead of blocking the test.
		Thread t = new Thread() {
			public void run() {
				hand(swipe(TRACK, -1));
			}
		};
		t.start();
		t.join(10000);
		assertFalse("reading thread stuck", t.isAlive());
		// The first listener is still attached and records this third swipe, so got grows from one
		// entry to two.
		assertEquals(2, got.size());
	}

	// ---- Bluetooth reader (Nfclib): the packet of a card read over RFCOMM

	private void startBtReader(String name) {
		// A bonded fake device whose name decides whether the reader takes it. Events are recorded
		// as "evt" plus the number, and card reads as "read" plus the data.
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
		// Enabled before the reader starts; otherwise connectBt reports EVT_BT_DISABLE, as the
		// next test shows.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		startBtReader("UIDS G7");
		AppRun.waitFor("connection", 10000, new Callable<Boolean>() {
			public Boolean call() {
				return got.contains("evt" + Nfclib.EVT_CONNECT_OK) && g7.mConnectedThread != null;
			}
		});
		// the reader's end of the RFCOMM link
		Thread link = g7.mConnectedThread;
		// Reflection reaches the connection thread's socket. Bytes written to its input stream
		// feeder are what the reader receives.
		Field f = link.getClass().getDeclaredField("mmSocket");
		f.setAccessible(true);
		BluetoothSocket socket = (BluetoothSocket) f.get(link);
		OutputStream dev = shadowOf(socket).getInputStreamFeeder();
		// SOH, 7 header bytes (plain data), the track, 3 trailing bytes, EOT
		ByteArrayOutputStream p = new ByteArrayOutputStream();
		p.write(new byte[] { 0x01, 0, 0x20, 0, 0x02, 0, 0, 0 });
		p.write(TRACK.getBytes("US-ASCII"));
		p.write(new byte[] { 0x03, 0x30, 0x30, 0x04 });
		byte[] plain = p.toByteArray();
		dev.write(plain);
		dev.flush();
		waitGot("track", "read" + TRACK);

		// a type 5 packet (encrypted track and card number) of a frame over 127 bytes: reported once
		String card = "9410123456789012";
		// frame = 7 + 144 + 16 + 2 = 169, which as a signed byte is -87, so the length byte has to
		// be read as unsigned.
		int enc = 144, frame = 7 + enc + card.length() + 2;
		p.reset();
		p.write(new byte[] { 0x01, 0, (byte) frame, 0x05, 0x02, 0, (byte) enc, 0, 0 });
		for (int i = 0; i < enc - 2; i++)
			p.write(0x55);
		p.write(new byte[] { 0, (byte) (card.length() + 2), 0, 0 });
		p.write(card.getBytes("US-ASCII"));
		p.write(new byte[] { 0x03, 0x30, 0x30, 0x04 });
		dev.write(p.toByteArray());
		dev.flush();
		waitGot("type 5", "evt" + Nfclib.EVT_CARD_ENC_READ);
		assertEquals(card, g7.GetType5_CardNum());
		// The long packet must be reported exactly once.
		assertEquals(1, Collections.frequency(got, "evt" + Nfclib.EVT_CARD_ENC_READ));

		// noise with no packet end fills more than the buffer; the next packet is still read
		got.clear();
		// Ninety writes of 1000 zero bytes, 90000 in all. After each write the test waits until
		// the reader has drained the stream and runs the main looper's posted events, so the noise
		// passes through the reader instead of piling up in the feeder.
		for (int i = 0; i < 90; i++) {
			dev.write(new byte[1000]);
			dev.flush();
			while (socket.getInputStream().available() > 0)
				Thread.sleep(5);
			Thread.sleep(5);
			shadowOf(Looper.getMainLooper()).idle();
		}
		dev.write(plain);
		dev.flush();
		waitGot("track after noise", "read" + TRACK);
	}

	@Test
	public void bluetoothReaderOffOrNotPairedIsReported() {
		// The adapter is still disabled here. Once it is enabled, a bonded device with another
		// name gives EVT_DEV_NOT_FOUND and nothing else.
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
		// Sale and refund must produce exactly these bytes; TRANS_AUTO gives null.
		assertArrayEquals(new byte[] { 0, 0, 0, 0, 0, 0, 0x3A, (byte) 0x98, 0, 0, 0x03, (byte) 0xE8 },
				SwipeCmd.MakeReadParameter(SwipeCmd.TRANS_SALE, "15000", "1000", ""));
		assertArrayEquals(new byte[] { 0, 0, 0, 2, '7', '7', 0, 0, 0x3A, (byte) 0x98, 0, 0, 0, 0 },
				SwipeCmd.MakeReadParameter(SwipeCmd.TRANS_REFUND, "15000", "0", "77"));
		assertNull(SwipeCmd.MakeReadParameter(SwipeCmd.TRANS_AUTO, "15000", "0", ""));
	}

	// ---- receipt printer: its status byte

	@Test
	public void printerStatusIsReadAndNoAnswerTimesOut() throws Exception {
		// The port is a singleton connected to a fake device; RequestHandler on its own thread
		// serves the queued requests.
		BluetoothPort port = BluetoothPort.getInstance();
		port.connect(ShadowBluetoothDevice.newInstance("00:11:22:33:44:66"));
		Thread h = new Thread(new RequestHandler());
		h.start();
		try {
			// setPrinterStatus picks the byte the fake printer answers with, so status() returning
			// 0x12 shows the full round trip.
			PortMediator.getInstance().setPrinterStatus(0x12);
			assertEquals(0x12, new ESCPOSPrinter("").status());
			// off, the printer does not answer: no status; turned on, it answers the next request
			PortMediator.getInstance().setPrinterOn(false);
			RequestQueue.getInstance().addRequest(new byte[] { 0x10, 0x04, 0x01 });
			assertEquals(-1, new BlockingReadStatus(500).readData(new byte[1]));
			PortMediator.getInstance().setPrinterOn(true);
			assertEquals(0x12, new ESCPOSPrinter("").status());
		} finally {
			// Restores power and stops the handler even when an assert fails, because the port,
			// queue and mediator are singletons shared by later tests.
			PortMediator.getInstance().setPrinterOn(true);
			h.interrupt();
			h.join(2000);
		}
		// the printer does not answer: no status
		byte[] buf = new byte[1];
		// With the handler stopped nothing answers, and after disconnect status() also gives -1.
		assertEquals(-1, new BlockingReadStatus(500).readData(buf));
		port.disconnect();
		assertEquals(-1, new ESCPOSPrinter("").status());
	}
}
