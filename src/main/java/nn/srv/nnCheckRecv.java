/*
 * Builds the CHECKRECV message confirming that an office request for order mOrdSeq arrived. mType
 * takes a checkType constant, which is written as its name.
 */
package nn.srv;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

// tells the office that its request reached the rider
@Root
public class nnCheckRecv extends nnData {
	@Element(required = false)
	public checkType mType;	// which request arrived
	@Element(required = false)
	public int mOrdSeq;	// order sequence

	/**
	 * The serializer needs the no-argument form; every form fixes dataType to CHECKRECV.
	 */
	public nnCheckRecv() {
		dataType = nnType.CHECKRECV;
	}

	public nnCheckRecv(checkType type, int ordSeq) {
		dataType = nnType.CHECKRECV;

		mType = type;
		mOrdSeq = ordSeq;
	}
}
