/*
 * Builds the ASSIGN message that gives order mOrdSeq to rider mUser. Both fields are optional XML
 * elements, so a null mUser is left out of the XML.
 */
package nn.srv;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

// 배정: the rider takes an order
@Root
public class nnAssign extends nnData {
	@Element(required = false)
	public int mOrdSeq;	// order sequence
	@Element(required = false)
	public String mUser;	// rider id

	/**
	 * The serializer needs the no-argument form; every form fixes dataType to ASSIGN.
	 */
	public nnAssign() {
		dataType = nnType.ASSIGN;
	}

	public nnAssign(int ordSeq, String user) {
		dataType = nnType.ASSIGN;

		mOrdSeq = ordSeq;
		mUser = user;
	}
}
