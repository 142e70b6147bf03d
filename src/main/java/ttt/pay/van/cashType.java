/*
 * Stored and sent as text through cashTypeHelper; none means unset or unknown.
 */
package ttt.pay.van;

// use of a cash receipt: personal (income deduction) or company (expense proof)
public enum cashType {
	none,
	personal,
	company
}
