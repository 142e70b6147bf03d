/*
 * Selects which order list of the main screen an update applies to.
 */
package ttt.htong.gs;

/**
 * The order lists of the main screen.
 */
public enum listType {
	none,		// no list
	newOrd,		// new calls (Global.Data.mOrderSeq)
	delivery,	// my calls (Global.Data.mMySeq)
	complete,	// done calls (Global.Data.mDoneSeq)
	all			// the three lists
}
