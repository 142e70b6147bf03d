/*
 * Simple XML record of one chat message, with every element optional.
 */
package nn.com;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * One chat message kept on an order (Ord.mCrMsg).
 */
@Root
public class crMsg {
	@Element(required = false)
	public int mSeq;	// message sequence
	@Element(required = false)
	public String mTime;	// time sent
	@Element(required = false)
	public String mMsg;	// text
	/**
	 * A message without this element keeps none, the field's starting value.
	 */
	@Element(required = false)
	public crMsgType mType = crMsgType.none;	// direction

	public crMsg() {}

	/**
	 * type is taken as given, so passing null replaces the none default.
	 */
	public crMsg(int seq, String time, String msg, crMsgType type) {
		mSeq = seq;
		mTime = time;
		mMsg = msg;
		mType = type;
	}
}
