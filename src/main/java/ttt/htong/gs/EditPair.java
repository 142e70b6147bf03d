/*
 * Holds one edit of a call as a before/after pair of orders; Global.Data.updateEdit builds these,
 * and List.storeBack compares their CARD values to choose a cell colour.
 */
package ttt.htong.gs;

import nn.srv.Ord;

/**
 * One call edit: the order before the edit (mPrev) and as it is now (mLast), both with the same
 * nSEQ. Global.Data.mEditHistory keeps these, built from nrCallEdit's mPrev/mLast lists (same
 * index, same order).
 */
public class EditPair {
	public Ord mPrev;	// the order before the edit
	public Ord mLast;	// the order after the edit

	/** prev first, then last: the order of time, not the order of nrCallEdit's fields. */
	public EditPair(Ord prev, Ord last) {
		mPrev = prev;
		mLast = last;
	}
}
