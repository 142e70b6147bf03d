/*
 * Same login message as nnLogin, but tagged RELOGIN so a reconnect can be told apart from a first
 * login.
 */
package nn.srv;

import org.simpleframework.xml.Root;

// login again after a reconnect
@Root
public class nnReLogin extends nnLogin {
	/**
	 * The serializer needs the no-argument form; every form fixes dataType to RELOGIN.
	 */
	public nnReLogin() {
		dataType = nnType.RELOGIN;
	}

	public nnReLogin(String user, String pw, String deviceId) {
		super(user, pw, deviceId);
		// Set after super(...) so this type replaces whatever the parent constructor stores.
		dataType = nnType.RELOGIN;
	}
}
