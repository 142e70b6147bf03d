/*
 * Reader choice carried by name in XML and switched on by position, so its constants can be
 * neither renamed nor reordered.
 */
package nn.com;

/**
 * Card reader the rider pays with (CrCfg.CdType). Travels in XML by its name. The order counts:
 * OrdInfoActivity switches on ordinal(), with hpay at 5 and mix at 6.
 */
public enum cdReaderType {
	none,		// no reader
	payjet,		// Payjet payment app
	anycard,	// AnyCard payment app
	other,		// a reader without a payment flow here; keeps the positions below
	swipe,		// swipe reader app
	hpay,		// Handypay magnetic reader
	mix			// swipe and Handypay both
}
