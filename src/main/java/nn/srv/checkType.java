/*
 * Lists the request kinds a receipt check confirms; XML carries the constant name.
 */
package nn.srv;

/**
 * Which office request a receipt check (nnCheckRecv) confirms. Travels in XML by its name.
 */
public enum checkType {
	askAssign,	// an assign request reached the rider
	askGsChange	// a rider change request reached the rider
}
