/*
 * Office delivery states carried by name; officeStateHelper.desc gives their labels.
 */
package nn.com;

/**
 * Delivery state of the office shown in the new-call list (ofcStateItem.mState). Travels in XML
 * by its name.
 */
public enum officeState {
	normal,		// deliveries run normally
	delay,		// deliveries are late
	overflow	// more calls than riders
}
