/*
 * Passed as the input argument of every authBase request.
 */
package ttt.pay.van;

// how the card or cash receipt number was entered
public enum inputType {
	none,
	card,
	keyin
}
