/*
 * A single callback carries every Nfclib event, so implementers switch on event and cast data to
 * the type that event brings.
 */
package com.gardelix.nfclibrary;

/**
 * Receives the events of Nfclib (its EVT_* codes). data is what comes with the event: the track
 * text for EVT_CARD_READ and EVT_CARD_ENC_READ, the decrypted bytes for EVT_RETURN_RAW_DATA, the
 * received packet bytes for EVT_HEXA_STRING, and 0 for the connection events.
 */
public interface NfcListener {
	void processEvent(Object data, int event);
}
