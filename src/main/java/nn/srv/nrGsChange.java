/*
 * Result of a rider change: success flag, message and the order that moved. get returns the stored
 * Ord itself, not a copy, so changes to it also change this message.
 */
package nn.srv;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

// rider change done: on success the order joins the taking rider's delivery list
@Root
public class nrGsChange extends nrData {
	@Element(required = false)
	public boolean mResult;
	@Element(required = false)
	public String mMsg;
	@Element(required = false)
	public Ord mOrd;	// the order that changed hands

	public nrGsChange() {
		dataType = nnType.GSCHANGE;
	}

	public nrGsChange(boolean result, String msg, Ord ord) {
		dataType = nnType.GSCHANGE;

		mResult = result;
		mMsg = msg;
		mOrd = ord;
	}

	public Ord get() {
		return mOrd;
	}
}
