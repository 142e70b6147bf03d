/*
 * Decodes magnetic stripe tracks from audio samples in a single pass. handle passes each sample's
 * value from val to transition, which reports a flux change as a sample position. onTransition
 * turns successive changes into intervals, and onInterval first times a run of clock zeros to set
 * bitLen, then sorts each interval into a 0 bit or half of a 1 bit while follow keeps bitLen
 * tracking the card's speed. A long quiet gap calls endSwipe, which tries decode forward and then
 * backward and passes a valid Track to report. All read state lives in the instance fields and
 * reset clears it, so one instance serves one audio stream.
 */
package com.prinotor.crpexport;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Reads a magnetic stripe from the audio of the reader's head.
 * The head gives a pulse at each flux change of the stripe, the pulses alternating in sign. The
 * stripe is F2F coded: a flux change at every bit edge and one more in the middle of a 1 bit.
 * This handler times a flux change at the sample where the value first passes the level with the
 * sign opposite to the last pulse. The leading clock zeros give the bit length (seven intervals
 * in a row that agree), which then follows the card's speed. When the pulses stop, the bits are
 * decoded in either swipe direction as track 1 (7-bit chars, '%' ... '?') or a 5-bit track
 * (';' ... '?'), with each char's odd parity and the LRC checked; a good track goes to the listener.
 */
class ReadHandler2 implements ReaderHandler {
	/** Intervals shorter than this (samples) are no bits. */
	static final int MIN_INTERVAL = 2;
	/** Intervals longer than this (samples) are no swipe: slower than any hand. */
	static final int MAX_INTERVAL = 1000;
	/** A data interval shorter than this share of the bit length is half of a 1 bit. */
	static final float HALF_SPLIT = 0.75f;
	/** No flux change for this many bit lengths ends the swipe. */
	static final float END_GAP = 3.0f;
	/** Fewest bits that hold a track: start sentinel, end sentinel and LRC of a 5-bit track. */
	static final int MIN_BITS = 15;
	/** Most bits kept from one swipe. */
	static final int MAX_BITS = 4096;
	/** Clock intervals that must agree before the data. */
	static final int START_RUN = MRReader.resStatus_StartChecked7_OK - MRReader.resStatus_StartCheck;

	/** Reads reported to each listener (by any handler), to report one swipe once. */
	private static final Map<OnReadListener, int[]> reports = new WeakHashMap<OnReadListener, int[]>();

	/**
	 * May be null: tracks are then still decoded, but report returns false, so handle never
	 * returns true.
	 */
	final OnReadListener listener;
	final ValHandler val;
	/**
	 * Kept at least 1, so a sample value of 0 is always quiet and never a pulse.
	 */
	final int level;

	/** Ratios that successive clock intervals must keep within. */
	float startMin = 0.75f, startMax = 1.25f;
	/** Ratios by which one bit may change the bit length at most. */
	float driftMin = 0.5f, driftMax = 2.0f;
	/** Weight of the old bit length against the last bit's length. */
	int weight = 1;

	long sample = 0;                           // samples handled since reset
	int check = MRReader.resCheck_Wait;        // which pulse is awaited
	int status = MRReader.resStatus_StartCheck;
	long lastTrans = -1;                       // sample of the last flux change
	float prevInterval = 0;
	float runSum = 0;
	/**
	 * Samples per bit. It is set from the clock run, updated by follow, and scales both HALF_SPLIT
	 * and END_GAP.
	 */
	float bitLen = 0;
	int half = 0;                              // first half of a 1 bit
	int gen = 0;                               // reports of the listener when this swipe began
	/**
	 * Bits past MAX_BITS are dropped, not wrapped, so an overlong swipe decodes only its first
	 * part.
	 */
	final byte[] bits = new byte[MAX_BITS];
	int nBits = 0;

	/**
	 * listener gets the tracks read; val makes the values of the samples; level is the value a
	 * pulse must pass (in val's scale).
	 */
	ReadHandler2(OnReadListener listener, ValHandler val, int level) {
		this.listener = listener;
		this.val = val != null ? val : new ValHandler();
		this.level = level > 0 ? level : 1;
	}

	@Override
	public boolean handle(short[] n, int readSize) {
		if (n == null) return false;
		boolean handled = false;
		// Uses the smaller of readSize and the array length, so an oversized readSize cannot
		// overrun n. A readSize of 0 or less handles nothing.
		int size = Math.min(readSize, n.length);
		for (int a = 0; a < size; a++) {
			int v = val.value(n[a]);
			long t = transition(v, sample);
			if (t >= 0) {
				if (onTransition(t)) handled = true;
			} else if (status >= MRReader.resStatus_StartChecked7_OK && lastTrans >= 0
					&& sample - lastTrans > END_GAP * bitLen) {
				// The gap test runs only on samples with no change and only after the clock run.
				// With bitLen 20, the swipe ends 61 samples after the last change, and endSwipe
				// resets status so this fires once.
				if (endSwipe()) handled = true;
			}
			// sample keeps counting across calls, so an interval may span two buffers.
			sample++;
		}
		return handled;
	}

	@Override
	public void reset() {
		// bitLen and gen are left as they are; the next clock run sets both before they are used.
		val.reset();
		sample = 0;
		check = MRReader.resCheck_Wait;
		status = MRReader.resStatus_StartCheck;
		lastTrans = -1;
		nBits = 0;
	}

	/**
	 * The sample of a flux change found at value v of sample pos, or -1. After a reset the signal
	 * must first be quiet (within the level), so that no pulse is taken from its middle.
	 */
	long transition(int v, long pos) {
		switch (check) {
		case MRReader.resCheck_Wait:
			// After a reset, a pulse counts only once a quiet sample has been seen.
			if (v < level && v > -level) check = MRReader.resCheck_Wait_LL_OR_HH;
			return -1;
		case MRReader.resCheck_Wait_LL_OR_HH:
			if (v >= level) {
				check = MRReader.resCheck_Wait_LL;
				return pos;
			}
			if (v <= -level) {
				check = MRReader.resCheck_Wait_HH;
				return pos;
			}
			return -1;
		case MRReader.resCheck_Wait_LL:
			if (v <= -level) {
				check = MRReader.resCheck_Wait_HH;
				return pos;
			}
			return -1;
		case MRReader.resCheck_Wait_HH:
			if (v >= level) {
				check = MRReader.resCheck_Wait_LL;
				return pos;
			}
			return -1;
		default:
			check = MRReader.resCheck_Wait;
			return -1;
		}
	}

	/** A flux change at sample t; true when it ended a swipe that gave a track. */
	final boolean onTransition(long t) {
		// The first change only marks a start. A change that is not after the last one is also
		// taken as a new start rather than an interval.
		if (lastTrans < 0 || t <= lastTrans) {
			lastTrans = t;
			return false;
		}
		long d = t - lastTrans;
		lastTrans = t;
		// A gap too long for an int is capped at Integer.MAX_VALUE rather than wrapping to a
		// negative value.
		return onInterval(d > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int)d);
	}

	private void beginRun(int interval) {
		status = MRReader.resStatus_StartChecked1;
		prevInterval = interval;
		runSum = interval;
		nBits = 0;
		// gen snapshots the listener's report count, so that report can tell whether another
		// handler already reported this swipe.
		gen = reportsOf(listener);
	}

	/** One interval between flux changes (samples); true when it ended a swipe that gave a track. */
	final boolean onInterval(int i) {
		if (status < MRReader.resStatus_StartChecked7_OK) {
			// clock zeros: every interval is one bit long
			if (i < MIN_INTERVAL || i > MAX_INTERVAL) {
				status = MRReader.resStatus_StartCheck;
				return false;
			}
			if (status == MRReader.resStatus_StartCheck) {
				beginRun(i);
				return false;
			}
			// Each interval is compared with the one before it, not with the first. With
			// prevInterval 20, an i of 24 gives 1.2, which is within 0.75 to 1.25, so the run
			// grows; an i of 26 gives 1.3, and a new run starts at 26.
			float r = i / prevInterval;
			if (r >= startMin && r <= startMax) {
				status++;
				runSum += i;
				prevInterval = i;
				if (status == MRReader.resStatus_StartChecked7_OK) {
					// bitLen is the mean clock interval. The zeros that the run timed are stored
					// as bits, so decode sees them too.
					bitLen = runSum / START_RUN;
					for (int a = 0; a < START_RUN; a++) addBit(0);
				}
			} else {
				beginRun(i);
			}
			return false;
		}

		// With bitLen 20, an interval over 60 samples ends the swipe, and the change that closed
		// it does not start a new run.
		if (i > END_GAP * bitLen) {
			// the pulses stopped between these two changes: the swipe ended before this one
			return endSwipe();
		}
		if (status == MRReader.resStatus_Checked1Bit) {
			// With bitLen 20 the split is at 15: halves of 10 and 9 make a 1 bit, and follow sees
			// 19, the whole bit.
			if (i < HALF_SPLIT * bitLen) {
				addBit(1);
				follow(half + i);
				status = MRReader.resStatus_Checked1Bit_OK;
			} else {
				// a lone half: this interval is taken as a 0 bit (parity and LRC judge the rest)
				addBit(0);
				follow(i);
				status = MRReader.resStatus_Checked0Bit_OK;
			}
		} else if (i < HALF_SPLIT * bitLen) {
			// A short interval is kept as the first half; the next interval decides its bit.
			half = i;
			status = MRReader.resStatus_Checked1Bit;
		} else {
			addBit(0);
			follow(i);
			status = MRReader.resStatus_Checked0Bit_OK;
		}
		return false;
	}

	private void addBit(int b) {
		if (nBits < MAX_BITS) bits[nBits++] = (byte)b;
	}

	/** The bit length follows the length m of the last bit. */
	private void follow(int m) {
		// With weight 1, bitLen 20 and m 24 give r 1.2 and a new bitLen of 22. An m of 50 gives r
		// 2.5, which is clamped to 2.0 and yields 30, so one stray interval moves the estimate by
		// a bounded step.
		float r = m / bitLen;
		if (r < driftMin) r = driftMin;
		else if (r > driftMax) r = driftMax;
		bitLen = (bitLen * weight + bitLen * r) / (weight + 1);
	}

	/** The swipe ended: decodes its bits; true when a track was reported. */
	final boolean endSwipe() {
		boolean ok = false;
		// nBits also counts the stored clock zeros.
		if (nBits >= MIN_BITS) {
			Track tr = decode(bits, nBits, false);
			// A failed forward read is retried backward, for a swipe made in the other direction.
			if (tr == null) tr = decode(bits, nBits, true);
			if (tr != null) ok = report(tr);
		}
		// Resetting status and nBits makes the next clock run start fresh and stops handle from
		// ending the same swipe again.
		status = MRReader.resStatus_StartCheck;
		nBits = 0;
		return ok;
	}

	private boolean report(Track tr) {
		if (listener == null) return false;
		// The map is shared by all handlers, so the count check and the increment happen under one
		// lock.
		synchronized (reports) {
			int[] c = reports.get(listener);
			if (c == null) {
				c = new int[1];
				reports.put(listener, c);
			}
			// another handler has reported this swipe already
			if (c[0] != gen) return false;
			// Bumping the count makes gen stale in every other handler timing the same swipe, so
			// only the first handler to get here reports it.
			c[0]++;
		}
		// The listener is called outside the lock, on the thread that called handle.
		listener.onMRRead(tr.text.toCharArray(), tr.no);
		return true;
	}

	private static int reportsOf(OnReadListener l) {
		if (l == null) return 0;
		synchronized (reports) {
			int[] c = reports.get(l);
			return c != null ? c[0] : 0;
		}
	}

	/** A track read: its text with sentinels, and its number. */
	static final class Track {
		final String text;
		final short no;

		Track(String text, short no) {
			this.text = text;
			this.no = no;
		}
	}

	private static int bitAt(byte[] bits, int n, int a, boolean reverse) {
		// In reverse, n 10 and a 0 read bits[9].
		return bits[reverse ? n - 1 - a : a];
	}

	/** The track in the first n bits (read backwards when reverse), or null. */
	static Track decode(byte[] bits, int n, boolean reverse) {
		int first = -1;
		for (int a = 0; a < n; a++) {
			if (bitAt(bits, n, a, reverse) == 1) {
				first = a;
				break;
			}
		}
		if (first < 0) return null;
		// both start sentinels begin with a 1 bit
		Track t = decodeChars(bits, n, reverse, first, 7, 0x20, 0x05, 0x1F, 79, (short)1);
		// Track 1 is tried first; if it fails, the same bits are read as a 5-bit track. A char's
		// text is base plus its data value, so 0x30 plus 0x0B gives ';'.
		if (t == null) t = decodeChars(bits, n, reverse, first, 5, 0x30, 0x0B, 0x0F, 107, (short)2);
		return t;
	}

	/**
	 * Chars of width bits (data bits first, least significant first, then odd parity) from bit
	 * start: the start sentinel ss, data, the end sentinel es, then the LRC (xor of all data bits).
	 */
	private static Track decodeChars(byte[] bits, int n, boolean reverse, int start, int width,
			int base, int ss, int es, int max, short no) {
		StringBuilder sb = new StringBuilder();
		int lrc = 0;
		int pos = start;
		while (true) {
			// Gives up when the bits run out before the end sentinel, or when the text reaches max
			// chars.
			if (pos + width > n || sb.length() >= max) return null;
			int c = readChar(bits, n, reverse, pos, width);
			if (c < 0) return null;
			// The first char must be the start sentinel; otherwise this width is wrong.
			if (sb.length() == 0 && c != ss) return null;
			// The LRC covers the start and end sentinels as well as the data.
			lrc ^= c;
			sb.append((char)(base + c));
			pos += width;
			if (c == es) break;
		}
		if (pos + width > n) return null;
		int l = readChar(bits, n, reverse, pos, width);
		// The LRC char must also have odd parity and must equal the xor of all chars.
		if (l < 0 || l != lrc) return null;
		return new Track(sb.toString(), no);
	}

	/** The data value of one char, or -1 when its parity is wrong. */
	private static int readChar(byte[] bits, int n, boolean reverse, int pos, int width) {
		int v = 0;
		int ones = 0;
		for (int k = 0; k < width; k++) {
			int b = bitAt(bits, n, pos + k, reverse);
			ones += b;
			// The last bit is parity only: it counts toward ones but not toward v. For a 5-bit
			// ';', data 0x0B gives the bits 1, 1, 0, 1, which is three ones, so a parity bit of 0
			// keeps the count odd.
			if (k < width - 1) v |= b << k;
		}
		return (ones & 1) == 1 ? v : -1;
	}
}
