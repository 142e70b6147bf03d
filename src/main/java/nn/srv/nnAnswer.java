/*
 * Builds the ANSWER message saying whether the rider takes an office request. mType names the kind
 * of request through askType, and mOrdSeq names the order.
 */
package nn.srv;

import nn.com.askType;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

// answer to an office request (assign or rider change)
@Root
public class nnAnswer extends nnData {
	@Element(required = false)
	public boolean mAccept;
	@Element(required = false)
	public askType mType;	// which request is answered
	@Element(required = false)
	public int mOrdSeq;	// order sequence

	/**
	 * The serializer needs the no-argument form; every form fixes dataType to ANSWER.
	 */
	public nnAnswer() {
		dataType = nnType.ANSWER;
	}

	/**
	 * When accept is false the message is a refusal; all fields are written as given.
	 */
	public nnAnswer(boolean accept, askType type, int ordSeq) {
		dataType = nnType.ANSWER;

		mAccept = accept;
		mType = type;
		mOrdSeq = ordSeq;
	}
}
