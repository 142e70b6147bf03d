/*
 * Office state rows for the new-order list, sent as ofcStateItem elements. The constructor stores
 * a new ArrayList copy of the given list, or null when given null.
 */
package nn.srv;

import java.util.ArrayList;
import java.util.List;

import nn.com.ofcStateItem;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

// office state rows shown inside the new-order list
@Root
public class nrOfcState extends nrData {
	@ElementList(required = false)
	public List<ofcStateItem> mState;

	public nrOfcState() {
		dataType = nnType.OFCSTATE;
	}

	public nrOfcState(List<ofcStateItem> state) {
		dataType = nnType.OFCSTATE;

		mState = copy(state);
	}

	// copied into an ArrayList: the serializer can read back only the list class it creates
	private static List<ofcStateItem> copy(List<ofcStateItem> l) {
		return l != null ? new ArrayList<ofcStateItem>(l) : null;
	}
}
