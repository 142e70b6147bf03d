/*
 * Keeps a ring of the last count samples and their running sum, updated in constant time per
 * sample.
 */
package com.prinotor.crpexport;

/**
 * A ValHandler whose value is the sum of the last count samples: a moving sum that smooths the
 * noise of the signal (its level scales with count).
 */
class ValAccHandler extends ValHandler {
	private final short[] ring;
	private int pos = 0;
	private int sum = 0;

	ValAccHandler(int count) {
		ring = new short[count > 0 ? count : 1];
	}

	@Override
	int value(short sample) {
		// With count 3 and samples 100, 200, 300, 400, the values are 100, 300, 600, then 900 as
		// 400 replaces 100.
		sum += sample - ring[pos];
		ring[pos] = sample;
		pos = (pos + 1) % ring.length;
		return sum;
	}

	@Override
	void reset() {
		for (int a = 0; a < ring.length; a++) ring[a] = 0;
		pos = 0;
		sum = 0;
	}
}
