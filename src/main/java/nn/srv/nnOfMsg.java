/*
 * Builds the OFMSG text message from the rider to the office; a null mMsg is left out of the XML.
 */
package nn.srv;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

// message from the rider to the office
@Root
public class nnOfMsg extends nnData {
	@Element(required = false)
	public String mMsg;

	/**
	 * The serializer needs the no-argument form; every form fixes dataType to OFMSG.
	 */
	public nnOfMsg() {
		dataType = nnType.OFMSG;
	}

	public nnOfMsg(String msg) {
		dataType = nnType.OFMSG;

		mMsg = msg;
	}
}
