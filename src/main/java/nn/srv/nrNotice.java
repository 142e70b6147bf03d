/*
 * Office notice to the rider. The whole content is one text, mMsg, which may be null.
 */
package nn.srv;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

// office notice
@Root
public class nrNotice extends nrData {
	@Element(required = false)
	public String mMsg;

	public nrNotice() {
		dataType = nnType.NOTICE;
	}

	public nrNotice(String msg) {
		dataType = nnType.NOTICE;

		mMsg = msg;
	}
}
