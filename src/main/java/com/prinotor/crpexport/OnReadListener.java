package com.prinotor.crpexport;

/**
 * Listener of MRReader (attachOnReadListener).
 */
public interface OnReadListener {
	/**
	 * A card's track was read: value is the track text with its sentinels (";...?" for a 5-bit
	 * track, "%...?" for track 1), tagType the track number (1 or 2).
	 */
	void onMRRead(char[] value, short tagType);

	/** The recorder's status changed (MRReader.STATUS_INIT, STATUS_RECORDING). */
	void onMRStatusChanged(int oldStatus, int newStatus);

	/** The reader stopped recording. */
	void onMRStop();
}
