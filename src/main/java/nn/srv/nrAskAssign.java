/*
 * Server push asking the rider to take the order whose sequence is in mOrder. It carries nothing
 * else.
 */
package nn.srv;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

// the office asks the rider to take an order
@Root
public class nrAskAssign extends nrData {
	@Element(required = false)
	public int mOrder;	// order sequence

	public nrAskAssign() {
		dataType = nnType.ASKASSIGN;
	}

	public nrAskAssign(int order) {
		dataType = nnType.ASKASSIGN;

		mOrder = order;
	}
}
