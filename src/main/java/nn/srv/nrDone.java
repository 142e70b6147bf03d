/*
 * Result of marking an order done: success, order sequence, done time and the rider's new balance.
 * RESULT starts false, so a reply read without that element counts as failed.
 */
package nn.srv;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

// 완료 결과
@Root
public class nrDone extends nrData {
	@Element(required = false)
	public boolean RESULT = false;
	@Element(required = false)
	public int ORDER;	// order sequence
	@Element(required = false)
	public String DONETIME;
	@Element(required = false)
	public long REMAIN;	// rider balance after the order, 0 or less keeps the old one

	public nrDone() {
		dataType = nnType.DONE;
	}

	public nrDone(boolean result, int order, String doneTime, long remain) {
		dataType = nnType.DONE;

		RESULT = result;
		ORDER = order;
		DONETIME = doneTime;
		REMAIN = remain;
	}
}
