/*
 * Server message with calls the office edited, either pushed or as the answer to a list request,
 * as mIsList tells. Each list is copied into a new ArrayList, and a null list stays null.
 */
package nn.srv;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

// edited calls: mLast holds each order as it is now and mPrev the same order before the edit,
// at the same index
@Root
public class nrCallEdit extends nrData {
	@ElementList(required = false)
	public List<Ord> mLast;
	@ElementList(required = false)
	public List<Ord> mPrev;
	@Element(required = false)
	public boolean mIsList;	// answer to the rider's list request (nnCallEdit), not a push

	public nrCallEdit() {
		dataType = nnType.CALLEDIT;
	}

	public nrCallEdit(List<Ord> last, List<Ord> prev, boolean isList) {
		dataType = nnType.CALLEDIT;

		// The two lists are copied separately and never checked against each other. Their pairing
		// by index holds only if the caller passes them with the same length and order.
		mLast = copy(last);
		mPrev = copy(prev);
		mIsList = isList;
	}

	// copied into an ArrayList: the serializer can read back only the list class it creates
	private static List<Ord> copy(List<Ord> l) {
		return l != null ? new ArrayList<Ord>(l) : null;
	}
}
