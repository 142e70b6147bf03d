/*
 * Pushes one new order to riders; get returns the carried Ord itself, not a copy.
 */
package nn.srv;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

// a new order pushed to the riders
@Root
public class nrNew extends nrData {
	@Element(required = false)
	public Ord mOrd;

	public nrNew() {
		dataType = nnType.NEW;
	}

	public nrNew(Ord ord) {
		dataType = nnType.NEW;

		mOrd = ord;
	}

	public Ord get() {
		return mOrd;
	}
}
