/*
 * Request with no payload: the STORELIST dataType alone asks the server for the store list.
 */
package nn.srv;

import org.simpleframework.xml.Root;

// asks for the store list
@Root
public class nnStoreList extends nnData {
	/**
	 * The serializer needs the no-argument form, which fixes dataType to STORELIST.
	 */
	public nnStoreList() {
		dataType = nnType.STORELIST;
	}
}
