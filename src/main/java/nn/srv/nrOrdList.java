/*
 * Carries one order list as an XML array, and its dataType tells which list it answers.
 */
package nn.srv;

import java.util.List;

import org.simpleframework.xml.ElementArray;
import org.simpleframework.xml.Root;

// an order list; dataType is the request kind it answers (nnType.Req.ORDLIST, COMPLETE or DELIVERY)
@Root
public class nrOrdList extends nrData {
	/**
	 * Null when the list is empty.
	 */
	@ElementArray(required = false)
	public Ord[] mItems;

	public nrOrdList() {
		dataType = nnType.Req.ORDLIST;
	}

	public nrOrdList(List<Ord> items, int reqType) {
		dataType = reqType;

		// Null and empty inputs both give null, so a reader never gets an empty array. Three
		// orders give a three-element array in list order.
		mItems = items != null && items.size() > 0 ? items.toArray(new Ord[items.size()]) : null;
	}

	public Ord[] get() {
		return mItems;
	}
}
