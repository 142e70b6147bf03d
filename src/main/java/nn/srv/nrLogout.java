/*
 * Server message ending the current login, with an optional text for the rider.
 */
package nn.srv;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

// the server ends this login
@Root
public class nrLogout extends nrData {
	@Element(required = false)
	public String mMsg;

	public nrLogout() {
		dataType = nnType.LOGOUT;
	}

	public nrLogout(String msg) {
		dataType = nnType.LOGOUT;

		mMsg = msg;
	}
}
