/*
 * Builds the ORD request for one order's details, keyed only by mOrdSeq.
 */
package nn.srv;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

// asks for one order's details
@Root
public class nnOrd extends nnData {
	@Element(required = false)
	public int mOrdSeq;	// order sequence

	/**
	 * The serializer needs the no-argument form; every form fixes dataType to ORD.
	 */
	public nnOrd() {
		dataType = nnType.ORD;
	}

	public nnOrd(int ordSeq) {
		dataType = nnType.ORD;

		mOrdSeq = ordSeq;
	}
}
