/*
 * Store list message: both constructors set dataType to nnType.STORELIST, and the list passed in
 * is copied rather than kept.
 */
package nn.srv;

import java.util.ArrayList;
import java.util.List;

import nn.com.storeInf;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

// the office's store list
@Root
public class nrStoreList extends nrData {
	@ElementList(required = false)
	public List<storeInf> mData;

	public nrStoreList() {
		dataType = nnType.STORELIST;
	}

	public nrStoreList(List<storeInf> data) {
		dataType = nnType.STORELIST;

		mData = copy(data);
	}

	// copied into an ArrayList: the serializer can read back only the list class it creates
	private static List<storeInf> copy(List<storeInf> l) {
		// A null list stays null. Otherwise the shallow ArrayList copy lets the caller change its
		// own list afterwards without changing this one.
		return l != null ? new ArrayList<storeInf>(l) : null;
	}
}
