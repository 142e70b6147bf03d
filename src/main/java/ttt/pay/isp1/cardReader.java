/*
 * Names the card reader kinds the options can pick; GlobalPay.mReaderType starts as none.
 */
package ttt.pay.isp1;

/**
 * Card reader chosen in the options (prefInfo.Reader, saved by name).
 * swipe: a keyboard reader that types the track as key events and ends it with Enter.
 * checkbill: the audio-jack reader (com.prinotor.crpexport.MRReader).
 * G7: the Bluetooth reader (com.gardelix.nfclibrary.Nfclib).
 */
public enum cardReader {
	none,
	swipe,
	checkbill,
	G7
}
