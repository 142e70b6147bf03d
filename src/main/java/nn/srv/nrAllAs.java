/*
 * Server push of every assigned order of the office for the status tab. A null input stays null.
 * Otherwise a new ArrayList copy is stored, so later adds or removes on the caller's list do not
 * reach this message.
 */
package nn.srv;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

// every assigned order of the office (status tab)
@Root
public class nrAllAs extends nrData {
	@ElementList(required = false)
	public List<Ord> mItems;

	public nrAllAs() {
		dataType = nnType.ALLAS;
	}

	public nrAllAs(List<Ord> items) {
		dataType = nnType.ALLAS;

		mItems = copy(items);
	}

	// copied into an ArrayList: the serializer can read back only the list class it creates
	private static List<Ord> copy(List<Ord> l) {
		return l != null ? new ArrayList<Ord>(l) : null;
	}
}
