/*
 * Builds the ALIVE check message from a value and a step. With value 100 and step 5, the expected
 * answer is 105.
 */
package nn.srv;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

// connection check: the server answers nrAlive with mValue + mStep
@Root
public class nnAlive extends nnData {
	@Element(required = false)
	public long mValue;	// check value
	@Element(required = false)
	public int mStep;	// amount the answer adds to mValue

	/**
	 * The serializer needs the no-argument form; every form fixes dataType to ALIVE.
	 */
	public nnAlive() {
		dataType = nnType.ALIVE;
	}

	public nnAlive(long value, int step) {
		dataType = nnType.ALIVE;

		// Both values are stored unchanged.
		mValue = value;
		mStep = step;
	}
}
