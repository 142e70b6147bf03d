/*
 * Changes only where a flux change is timed. transition follows a pulse while it stays beyond
 * level, keeps the position of its largest magnitude, and returns that position on the first
 * sample back inside. The interval logic and decoding of ReadHandler2 therefore run unchanged on
 * peak-to-peak spacing.
 */
package com.prinotor.crpexport;

/**
 * A ReadHandler2 that times a flux change at the peak of its pulse (the sample of the largest
 * value while the pulse is beyond the level) rather than where the pulse first passes the level,
 * and whose tolerances are given.
 */
class ReadHandler6 extends ReadHandler2 {
	private int peakSign = 0;   // sign of the pulse in progress, 0 none
	private int peakVal = 0;
	private long peakPos = -1;

	/**
	 * startMin, startMax: ratios that successive clock intervals must keep within;
	 * driftMin, driftMax: ratios by which one bit may change the bit length at most;
	 * weight: weight of the old bit length against the last bit's;
	 * val, level: as for ReadHandler2.
	 */
	ReadHandler6(OnReadListener listener, float startMin, float startMax, float driftMin, float driftMax,
			int weight, ValHandler val, int level) {
		super(listener, val, level);
		this.startMin = startMin;
		this.startMax = startMax;
		this.driftMin = driftMin;
		this.driftMax = driftMax;
		// A weight below 1 becomes 1; the ratio tolerances are taken as given.
		this.weight = weight > 0 ? weight : 1;
	}

	@Override
	long transition(int v, long pos) {
		long t = -1;
		if (peakSign != 0) {
			// Only a strictly larger magnitude moves the peak, so ties keep the earlier sample.
			if (peakSign > 0 ? v > peakVal : v < peakVal) {
				peakVal = v;
				peakPos = pos;
			}
			// Nothing is reported while the pulse stays beyond the level, so the result comes late
			// by the rest of the pulse's width.
			if (peakSign > 0 ? v >= level : v <= -level) return -1;
			// the pulse is over: its peak is the flux change
			peakSign = 0;
			t = peakPos;
		}
		// The same sample is then checked for the next pulse. A jump straight to the opposite
		// level both ends one pulse and begins the next, whose peak is reported later.
		switch (check) {
		case MRReader.resCheck_Wait:
			if (v < level && v > -level) check = MRReader.resCheck_Wait_LL_OR_HH;
			break;
		case MRReader.resCheck_Wait_LL_OR_HH:
			if (v >= level) begin(1, v, pos, MRReader.resCheck_Wait_LL);
			else if (v <= -level) begin(-1, v, pos, MRReader.resCheck_Wait_HH);
			break;
		case MRReader.resCheck_Wait_LL:
			if (v <= -level) begin(-1, v, pos, MRReader.resCheck_Wait_HH);
			break;
		case MRReader.resCheck_Wait_HH:
			if (v >= level) begin(1, v, pos, MRReader.resCheck_Wait_LL);
			break;
		default:
			check = MRReader.resCheck_Wait;
			break;
		}
		return t;
	}

	private void begin(int sign, int v, long pos, int next) {
		peakSign = sign;
		peakVal = v;
		peakPos = pos;
		check = next;
	}

	@Override
	public void reset() {
		super.reset();
		// Drops any pulse in progress, so its peak is never reported after the reset.
		peakSign = 0;
		peakVal = 0;
		peakPos = -1;
	}
}
