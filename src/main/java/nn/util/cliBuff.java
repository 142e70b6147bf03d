/*
 * Reassembles length-prefixed frames from a byte stream. recv appends raw bytes to mData, and
 * parse cuts one frame off the front and shifts the remaining bytes down. mLen marks the end of
 * the bytes held, and mStr holds the one frame taken last, which getStr hands out once.
 */
package nn.util;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;

/**
 * Receive buffer of the server connection. Bytes come in reads of any size; the stream is a run
 * of frames, each a 4-byte big-endian length followed by that many bytes of UTF-8 XML (the form
 * nrData.getUtfBuffer writes). Use: recv(...) true -> getStr() -> while parse() getStr() again.
 */
public class cliBuff {
	/** A length above this cannot be a message; the stream is out of step and is dropped. */
	private static final int MAX_FRAME = 16 * 1024 * 1024;

	private static final Charset UTF8 = Charset.forName("UTF-8");

	private byte[] mData = new byte[8192];	// bytes received and not yet taken as frames
	private int mLen = 0;					// how many bytes of mData are used
	private String mStr = null;				// the whole frame taken by the last parse

	/**
	 * Adds the first size bytes of buf (as filled by a channel read; its position is not used)
	 * and takes the first whole frame. True when a frame is ready for getStr.
	 */
	public boolean recv(ByteBuffer buf, int size) {
		if (buf != null && size > 0) {
			// Size is clamped to the buffer's capacity. The duplicate has its own position and
			// limit, so the caller's buffer is left as it was and bytes are always copied from
			// index 0.
			size = Math.min(size, buf.capacity());
			ensure(mLen + size);
			ByteBuffer src = buf.duplicate();
			// Buffer casts keep the calls valid where ByteBuffer has no own clear/limit
			((Buffer) src).clear();
			((Buffer) src).limit(size);
			src.get(mData, mLen, size);
			mLen += size;
		}
		return parse();
	}

	/** The frame that recv or parse took, once; null when there is none. */
	public String getStr() {
		String s = mStr;
		mStr = null;
		return s;
	}

	/**
	 * Takes the next whole frame from the bytes held, for getStr. False when no whole frame is
	 * held yet (the partial one stays for the next recv).
	 */
	public boolean parse() {
		// Cleared first, so getStr after a false return gives null.
		mStr = null;
		if (mLen < 4)
			return false;
		// Example: header bytes 00 00 01 00 give n = 256, so 260 bytes must be held before the
		// frame is taken.
		int n = ((mData[0] & 0xff) << 24) | ((mData[1] & 0xff) << 16)
				| ((mData[2] & 0xff) << 8) | (mData[3] & 0xff);
		// A first header byte of 0x80 or more makes n negative.
		if (n < 0 || n > MAX_FRAME) {
			// not a length: nothing held can be trusted
			mLen = 0;
			return false;
		}
		if (mLen < 4 + n)
			return false;
		mStr = new String(mData, 4, n, UTF8);
		int rest = mLen - 4 - n;
		// Example: with 300 bytes held and n = 256, rest is 40, and those bytes move to the front
		// for the next parse.
		System.arraycopy(mData, 4 + n, mData, 0, rest);
		mLen = rest;
		return true;
	}

	// Grows mData to hold at least need bytes.
	private void ensure(int need) {
		// Doubles from the current size: 8192 with a need of 20000 grows to 32768. The array never
		// shrinks.
		if (need > mData.length) {
			int cap = mData.length;
			while (cap < need)
				cap *= 2;
			byte[] b = new byte[cap];
			System.arraycopy(mData, 0, b, 0, mLen);
			mData = b;
		}
	}
}
