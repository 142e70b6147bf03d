/*
 * Builds the MSGREQ request, which carries only its dataType.
 */
package nn.srv;

import org.simpleframework.xml.Root;

// asks for the messages waiting for this rider
@Root
public class nnMsgReq extends nnData {
	/**
	 * The serializer needs the no-argument form, which fixes dataType to MSGREQ.
	 */
	public nnMsgReq() {
		dataType = nnType.MSGREQ;
	}
}
