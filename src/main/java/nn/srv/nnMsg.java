/*
 * Builds the CRMSG message from the rider to an order's store. mSeq 0 marks a new message, and a
 * null mTime is left out of the XML when it is written.
 */
package nn.srv;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

// message from the rider to the store of an order
@Root
public class nnMsg extends nnData {
	@Element(required = false)
	public int mOrdSeq;	// order sequence
	@Element(required = false)
	public int mSeq;	// message sequence, 0 for a new one
	@Element(required = false)
	public String mTime;	// null lets the server stamp it
	@Element(required = false)
	public String mMsg;

	/**
	 * The serializer needs the no-argument form; every form fixes dataType to CRMSG.
	 */
	public nnMsg() {
		dataType = nnType.CRMSG;
	}

	public nnMsg(int ordSeq, int seq, String time, String msg) {
		dataType = nnType.CRMSG;

		mOrdSeq = ordSeq;
		mSeq = seq;
		mTime = time;
		mMsg = msg;
	}
}
