/*
 * Receipt list for one order: both constructors set dataType to nnType.RECEIPT, and the items are
 * kept in a list that belongs to this message.
 */
package nn.srv;

import java.util.ArrayList;
import java.util.List;

import nn.com.receipt;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

// card receipts of an order (nnReceipt)
@Root
public class nrReceipt extends nrData {
	@Element(required = false)
	public int mOrdSeq;	// order sequence
	@ElementList(required = false)
	public List<receipt> mItems;

	public nrReceipt() {
		dataType = nnType.RECEIPT;
	}

	public nrReceipt(int ordSeq, List<receipt> items) {
		dataType = nnType.RECEIPT;

		mOrdSeq = ordSeq;
		mItems = copy(items);
	}

	// copied into an ArrayList: the serializer can read back only the list class it creates
	private static List<receipt> copy(List<receipt> l) {
		// A null list stays null. Otherwise the shallow copy means later changes to the caller's
		// list do not reach this message, though the receipt objects themselves are shared.
		return l != null ? new ArrayList<receipt>(l) : null;
	}
}
