package com.prinotor.crpexport;

/**
 * Takes the audio samples of the reader (16-bit PCM, mono).
 */
public interface ReaderHandler {
	/**
	 * Handles the first readSize samples of n; true when a card's track was read from them (and
	 * reported).
	 */
	boolean handle(short[] n, int readSize);

	/** Drops any read in progress. */
	void reset();
}
