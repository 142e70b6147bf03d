/*
 * Builds the CANCELDONE message for one order, identified only by mOrdSeq; a missing element reads
 * back as 0.
 */
package nn.srv;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

// 완료취소: asks to undo the done state of an order
@Root
public class nnCancelDone extends nnData {
	@Element(required = false)
	public int mOrdSeq;	// order sequence

	/**
	 * The serializer needs the no-argument form; every form fixes dataType to CANCELDONE.
	 */
	public nnCancelDone() {
		dataType = nnType.CANCELDONE;
	}

	public nnCancelDone(int ordSeq) {
		dataType = nnType.CANCELDONE;

		mOrdSeq = ordSeq;
	}
}
