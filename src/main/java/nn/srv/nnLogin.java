/*
 * Builds the LOGIN message from the rider id, password and device id. All three are plain text
 * elements, so the password is written as is inside the XML.
 */
package nn.srv;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

// login
@Root
public class nnLogin extends nnData {
	@Element(required = false)
	public String mUser;	// rider id
	@Element(required = false)
	public String mPw;	// password
	@Element(required = false)
	public String mDeviceId;

	/**
	 * The serializer needs the no-argument form; every form fixes dataType to LOGIN.
	 */
	public nnLogin() {
		dataType = nnType.LOGIN;
	}

	public nnLogin(String user, String pw, String deviceId) {
		dataType = nnType.LOGIN;

		mUser = user;
		mPw = pw;
		mDeviceId = deviceId;
	}
}
