/*
 * Integer division drops the leftover seconds, and negative seconds round toward zero.
 */
package nn.util;

/**
 * Time conversions for the order lists.
 */
public class timeUtil {

	/** Whole minutes in a number of seconds (an order's WAIT), e.g. 125 gives 2. */
	public static int toMin(int sec) {
		return sec / 60;
	}
}
