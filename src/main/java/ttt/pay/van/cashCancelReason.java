/*
 * Passed as the reason argument of authBase.cancelCash.
 */
package ttt.pay.van;

// reason sent with a cash receipt cancel
public enum cashCancelReason {
	none,
	tradeCancel,
	mistake,
	etc
}
