/*
 * Card payment states of an order, carried by name in XML, so each constant must keep its name.
 */
package nn.com;

/**
 * Payment state of an order (Ord.CHARGE). Travels in XML by its name.
 */
public enum payState {
	none,		// not paid by card
	card,		// card payment approved
	authCancel,	// card approval cancelled
	req,		// online payment requested
	reqFail		// online payment request failed
}
