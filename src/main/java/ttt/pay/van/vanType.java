/*
 * Read and written as text by vanTypeHelper; none when unset or unknown.
 */
package ttt.pay.van;

// VAN that takes the payment
public enum vanType {
	none,
	JTNET,
	UDID
}
