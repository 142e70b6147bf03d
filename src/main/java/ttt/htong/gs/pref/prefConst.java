/*
 * Fixed fling-gesture limits, in dp, for the settings that prefInfo has no field for.
 */
package ttt.htong.gs.pref;

/**
 * Defaults of the settings that have no field in prefInfo.
 */
public class prefConst {
	/** Fling thresholds of the list gesture, in dp (prefFlingMin/Max/Vel). */
	public static final int FlingMin = 50;		// shortest horizontal swipe
	public static final int FlingMax = 250;		// largest vertical drift of a swipe
	public static final int FlingVelocity = 200;	// slowest swipe, dp per second
}
