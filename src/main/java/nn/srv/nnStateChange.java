/*
 * Asks the server to switch one state of an order on or off. The order sequence, the changeState
 * value and the flag travel together, and mOn has meaning only together with mState.
 */
package nn.srv;

import nn.com.changeState;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

// turns a state (pickup delay, ready, ...) of an order on or off
@Root
public class nnStateChange extends nnData {
	@Element(required = false)
	public int mOrdSeq;	// order sequence
	@Element(required = false)
	public changeState mState;
	@Element(required = false)
	public boolean mOn;

	/**
	 * The serializer needs the no-argument form; every form fixes dataType to CHGSTATE.
	 */
	public nnStateChange() {
		dataType = nnType.CHGSTATE;
	}

	public nnStateChange(int ordSeq, changeState state, boolean on) {
		dataType = nnType.CHGSTATE;

		mOrdSeq = ordSeq;
		mState = state;
		mOn = on;
	}
}
