/*
 * Order state change message: every constructor sets dataType to nnType.CHGSTATE. Optional string
 * and reason fields stay null when absent, and mOrdSeq stays 0.
 */
package nn.srv;

import nn.com.changeState;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

// a state of an order changed (done, cancel, store delay, card flag, rider change, pickup delay)
@Root
public class nrStateChange extends nrData {
	@Element(required = false)
	public int mOrdSeq;	// order sequence
	@Element(required = false)
	public changeState mReason;
	@Element(required = false)
	public String mTime;	// done time, or the pickup estimate for the pickup delays
	@Element(required = false)
	public String mFromCrId;	// rider the order was taken from (gsChange)

	public nrStateChange() {
		dataType = nnType.CHGSTATE;
	}

	public nrStateChange(int ordSeq, changeState reason, String time) {
		dataType = nnType.CHGSTATE;

		mOrdSeq = ordSeq;
		mReason = reason;
		mTime = time;
	}

	/**
	 * Chains to the three-argument constructor and adds only mFromCrId; the other constructors
	 * leave it null.
	 */
	public nrStateChange(int ordSeq, changeState reason, String time, String fromCrId) {
		this(ordSeq, reason, time);

		mFromCrId = fromCrId;
	}
}
