/*
 * Maps an office state to its Korean label.
 */
package nn.com;

/**
 * Text for an office state.
 */
public class officeStateHelper {
	/** Label shown in the new-call list; an empty string for null. */
	public static String desc(officeState state) {
		if (state == null)
			return "";
		switch (state) {
		case delay:
			return "지연";
		case overflow:
			return "폭주";
		// normal, and any constant not matched above, gets this label.
		default:
			return "원활";
		}
	}
}
