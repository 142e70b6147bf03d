/*
 * Carries the new content of an order changed at the office; get returns the stored Ord itself.
 */
package nn.srv;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

// an order changed at the office: its new content
@Root
public class nrModify extends nrData {
	@Element(required = false)
	public Ord mOrd;

	public nrModify() {
		dataType = nnType.MODIFY;
	}

	public nrModify(Ord ord) {
		dataType = nnType.MODIFY;

		mOrd = ord;
	}

	public Ord get() {
		return mOrd;
	}
}
