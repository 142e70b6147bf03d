package nn.srv;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

// login again after a reconnect
@Root
public class nnReLogin extends nnData {
	@Element(required = false)
	public String mUser;	// rider id
	@Element(required = false)
	public String mPw;	// password
	@Element(required = false)
	public String mDeviceId;

	/**
	 * The serializer needs the no-argument form; every form fixes dataType to RELOGIN.
	 */
	public nnReLogin() {
		dataType = nnType.RELOGIN;
	}

	public nnReLogin(String user, String pw, String deviceId) {
		dataType = nnType.RELOGIN;

		mUser = user;
		mPw = pw;
		mDeviceId = deviceId;
	}
}
