/*
 * Re-login answer: both constructors set dataType to nnType.RELOGIN. RESULT defaults to false, and
 * MSG and Token stay null when their elements are missing from the XML.
 */
package nn.srv;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

// answer to a re-login after a reconnect
@Root
public class nrReLogin extends nrData {
	@Element(required = false)
	public boolean RESULT = false;
	@Element(required = false)
	public String MSG;	// reason on failure
	@Element(required = false)
	public String Token;

	public nrReLogin() {
		dataType = nnType.RELOGIN;
	}

	public nrReLogin(boolean result, String msg, String token) {
		dataType = nnType.RELOGIN;

		RESULT = result;
		MSG = msg;
		Token = token;
	}
}
