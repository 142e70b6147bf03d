/*
 * Builds the ASCANCEL message, which names the order to give back by its sequence alone.
 */
package nn.srv;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

// 배정취소: asks to give back an assigned order
@Root
public class nnAsCancel extends nnData {
	/**
	 * Stays 0 when the element is missing on read.
	 */
	@Element(required = false)
	public int mOrdSeq;	// order sequence

	/**
	 * The serializer needs the no-argument form; every form fixes dataType to ASCANCEL.
	 */
	public nnAsCancel() {
		dataType = nnType.ASCANCEL;
	}

	public nnAsCancel(int ordSeq) {
		dataType = nnType.ASCANCEL;

		mOrdSeq = ordSeq;
	}
}
