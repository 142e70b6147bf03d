/*
 * Keeps the server's done-list refresh period in static state that set and needRefresh share. Both
 * are synchronized, so a policy arriving from another thread does not race the timer tick.
 */
package ttt.htong.gs;

import nn.srv.nrPolicy;

/**
 * The office policy sent by the server (nrPolicy). Main asks needRefresh() on every timer tick
 * and requests the done list again when it answers true.
 */
public class Policy {
	/** Seconds between done-list requests; 0 (or less) for never. */
	private static int mDoneRefresh = 0;
	/** Time of the last done-list request (or of the policy's arrival), in ms. */
	private static long mLastRefresh = 0;

	/** Takes a policy from the server; the refresh period starts now. */
	public static synchronized void set(nrPolicy p) {
		if (p == null) return;
		mDoneRefresh = p.mDoneRefresh;
		mLastRefresh = System.currentTimeMillis();
	}

	/**
	 * True once every mDoneRefresh seconds; the period then starts again. Always false without a
	 * refresh period.
	 */
	public static synchronized boolean needRefresh() {
		if (mDoneRefresh <= 0) return false;
		long now = System.currentTimeMillis();
		// a clock set back starts the period again
		if (now < mLastRefresh) mLastRefresh = now;
		// The product is taken as a long so that a large period cannot overflow an int. With 30
		// seconds, a tick 29999 ms after the last refresh gives false and a tick at 30000 ms gives
		// true.
		if (now - mLastRefresh >= mDoneRefresh * 1000L) {
			mLastRefresh = now;
			return true;
		}
		return false;
	}
}
