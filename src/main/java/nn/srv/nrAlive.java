/*
 * Reply to the connection check. It echoes the request's value moved on by its step and reports
 * the newest waiting order.
 */
package nn.srv;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

// answer to the connection check (nnAlive)
@Root
public class nrAlive extends nrData {
	@Element(required = false)
	public long mValue;	// the check value plus the step of the request
	@Element(required = false)
	public int mNewOrd;	// newest order waiting at the office, 0 for none

	public nrAlive() {
		dataType = nnType.ALIVE;
	}

	public nrAlive(long value, int newOrd) {
		dataType = nnType.ALIVE;

		mValue = value;
		mNewOrd = newOrd;
	}

	/**
	 * Answer to a check request: its value moved on by its step, as the client expects.
	 */
	public nrAlive(nnAlive req, int newOrd) {
		// Example: a request with mValue 100 and mStep 5 gives mValue 105, and req must not be
		// null.
		this(req.mValue + req.mStep, newOrd);
	}
}
