/*
 * Simple XML record of one change to a call. mIntVal1 is read according to mWhich, and absent
 * elements read as 0.
 */
package nn.com;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * One change that the office made to a call (nrEditCall.mItems).
 */
@Root
public class editItem {
	@Element(required = false)
	public int mOrdSeq;		// order sequence
	@Element(required = false)
	public int mWhich;		// what was changed: 1 PAY, 2 PRICE
	@Element(required = false)
	public int mIntVal1;	// the new value

	public editItem() {}
}
