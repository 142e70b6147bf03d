/*
 * Feeds cliBuff the raw bytes of encoded nrLogin frames to check how it reassembles messages. recv
 * returns true only once a whole frame has arrived, and getStr then yields that frame's text, or
 * null before then. parse moves on to the next buffered frame and returns false when none is left.
 */
package nn.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.ByteBuffer;

import nn.srv.nrLogin;

import org.junit.Test;

public class cliBuffTest {
	private static byte[] frame(nrLogin msg) {
		ByteBuffer b = msg.getUtfBuffer();
		byte[] a = new byte[b.remaining()];
		b.get(a);
		return a;
	}

	/**
	 * ByteBuffer.put leaves the buffer in write mode with its position at to - from, so the byte
	 * count reaches recv as a separate argument.
	 */
	private static ByteBuffer read(byte[] src, int from, int to) {
		ByteBuffer b = ByteBuffer.allocate(4096);
		b.put(src, from, to - from);
		return b;
	}

	@Test
	public void oneFrameOverTwoReads() {
		nrLogin msg = new nrLogin(true, "환영", "tk", "홍길동", "t", "1", "office", "010", 7);
		byte[] f = frame(msg);
		cliBuff cb = new cliBuff();
		int half = f.length / 2;
		assertFalse(cb.recv(read(f, 0, half), half));
		assertNull(cb.getStr());
		assertTrue(cb.recv(read(f, half, f.length), f.length - half));
		assertEquals(msg.toString(), cb.getStr());
		assertFalse(cb.parse());
	}

	@Test
	public void twoFramesInOneRead() {
		// Nulls in most fields check that frames holding absent values still split at the right
		// boundary.
		byte[] a = frame(new nrLogin(true, null, "a", "A", null, null, null, null, 1));
		byte[] b = frame(new nrLogin(false, "bad", null, null, null, null, null, null, 2));
		byte[] both = new byte[a.length + b.length];
		System.arraycopy(a, 0, both, 0, a.length);
		System.arraycopy(b, 0, both, a.length, b.length);
		cliBuff cb = new cliBuff();
		assertTrue(cb.recv(read(both, 0, both.length), both.length));
		assertEquals(1, ((nrLogin) nn.srv.nrData.desr(cb.getStr())).GsSeq);
		assertTrue(cb.parse());
		nrLogin second = (nrLogin) nn.srv.nrData.desr(cb.getStr());
		assertEquals("bad", second.Msg);
		assertFalse(cb.parse());
	}
}
