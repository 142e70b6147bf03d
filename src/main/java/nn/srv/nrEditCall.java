/*
 * Server push with the edited values of one or more orders as editItem rows. The list is copied
 * into a new ArrayList, and a null list stays null.
 */
package nn.srv;

import java.util.ArrayList;
import java.util.List;

import nn.com.editItem;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

// values of orders the office edited (pay, price)
@Root
public class nrEditCall extends nrData {
	@ElementList(required = false)
	public List<editItem> mItems;

	public nrEditCall() {
		dataType = nnType.EDITCALL;
	}

	public nrEditCall(List<editItem> items) {
		dataType = nnType.EDITCALL;

		mItems = copy(items);
	}

	// copied into an ArrayList: the serializer can read back only the list class it creates
	private static List<editItem> copy(List<editItem> l) {
		return l != null ? new ArrayList<editItem>(l) : null;
	}
}
