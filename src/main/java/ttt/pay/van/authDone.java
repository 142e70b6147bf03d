/*
 * Single-method callback shared by all four authBase requests.
 */
package ttt.pay.van;

/**
 * Callback of a VAN request. vr is null when no answer came back; otherwise vr.mSuc tells
 * approval from refusal. It may be called off the UI thread.
 */
public interface authDone {
	void onDone(authStep step, vanResponse vr);
}
