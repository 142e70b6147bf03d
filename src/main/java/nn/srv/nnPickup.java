/*
 * Builds the PICKUP message for one order, identified only by mOrdSeq; a missing element reads
 * back as 0.
 */
package nn.srv;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

// 픽업: reports that the order was picked up at the store
@Root
public class nnPickup extends nnData {
	@Element(required = false)
	public int mOrdSeq;	// order sequence

	/**
	 * The serializer needs the no-argument form; every form fixes dataType to PICKUP.
	 */
	public nnPickup() {
		dataType = nnType.PICKUP;
	}

	public nnPickup(int ordSeq) {
		dataType = nnType.PICKUP;

		mOrdSeq = ordSeq;
	}
}
