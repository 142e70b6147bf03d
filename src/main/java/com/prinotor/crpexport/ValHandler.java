/*
 * The base value mapping returns each sample unchanged and keeps no state, so reset does nothing.
 */
package com.prinotor.crpexport;

/**
 * Turns each audio sample into the value that a read handler compares with its level: here the
 * sample itself.
 */
class ValHandler {

	/** The value of the next sample. */
	int value(short sample) {
		return sample;
	}

	/** Forgets earlier samples. */
	void reset() {
	}
}
