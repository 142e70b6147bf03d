/*
 * lookup opens a stored receipt; auth and cancel open the card screen.
 */
package ttt.pay.van;

// what htIsp1.ispCall asks the payment screens for
public enum ispCallType {
	auth,
	cancel,
	lookup
}
