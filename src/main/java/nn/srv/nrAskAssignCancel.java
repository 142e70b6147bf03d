/*
 * Server push withdrawing an assign request. mOrder names the order concerned and is the only
 * payload.
 */
package nn.srv;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

// the office withdraws its assign request; the order leaves the new list
@Root
public class nrAskAssignCancel extends nrData {
	@Element(required = false)
	public int mOrder;	// order sequence

	public nrAskAssignCancel() {
		dataType = nnType.ASKASSIGNCANCEL;
	}

	public nrAskAssignCancel(int order) {
		dataType = nnType.ASKASSIGNCANCEL;

		mOrder = order;
	}
}
