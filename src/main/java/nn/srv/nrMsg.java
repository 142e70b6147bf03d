/*
 * One chat message about an order: the order and message sequences, time, text and direction. Its
 * dataType is CRMSG rather than a code named after this class, and both constructors set it.
 */
package nn.srv;

import nn.com.crMsgType;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

// chat message about an order (from the store or the office)
@Root
public class nrMsg extends nrData {
	@Element(required = false)
	public int mOrder;	// order sequence
	@Element(required = false)
	public int mSeq;	// message sequence
	@Element(required = false)
	public String mTime;
	@Element(required = false)
	public String mMsg;
	@Element(required = false)
	public crMsgType mType;	// direction of the message

	public nrMsg() {
		dataType = nnType.CRMSG;
	}

	public nrMsg(int order, int seq, String time, String msg, crMsgType type) {
		dataType = nnType.CRMSG;

		mOrder = order;
		mSeq = seq;
		mTime = time;
		mMsg = msg;
		mType = type;
	}
}
