/*
 * Result of a pickup: success, order sequence and pickup time. Suc, Ord and PickupTime are the
 * element names in the XML, so renaming a field changes the message.
 */
package nn.srv;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

// 픽업 결과 (nnPickup)
@Root
public class nrPickup extends nrData {
	@Element(required = false)
	public boolean Suc;
	@Element(required = false)
	public int Ord;	// order sequence
	@Element(required = false)
	public String PickupTime;

	public nrPickup() {
		dataType = nnType.PICKUP;
	}

	public nrPickup(boolean suc, int ord, String pickupTime) {
		dataType = nnType.PICKUP;

		Suc = suc;
		Ord = ord;
		PickupTime = pickupTime;
	}
}
