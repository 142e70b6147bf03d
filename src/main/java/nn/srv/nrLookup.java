/*
 * Reply listing the done orders of a requested period. The list is stored as a new ArrayList copy,
 * and a null list stays null rather than becoming empty.
 */
package nn.srv;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

// done orders of the period asked by nnLookup
@Root
public class nrLookup extends nrData {
	@ElementList(required = false)
	public List<Ord> mList;

	public nrLookup() {
		dataType = nnType.LOOKUP;
	}

	public nrLookup(List<Ord> list) {
		dataType = nnType.LOOKUP;

		mList = copy(list);
	}

	// copied into an ArrayList: the serializer can read back only the list class it creates
	private static List<Ord> copy(List<Ord> l) {
		return l != null ? new ArrayList<Ord>(l) : null;
	}
}
