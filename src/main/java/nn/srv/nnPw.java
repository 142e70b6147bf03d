/*
 * Carries a rider's password change to the server: the rider id, the current password and the
 * wanted new one, each an optional element of the XML message.
 */
package nn.srv;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

// password change
@Root
public class nnPw extends nnData {
	@Element(required = false)
	public String mUser;	// rider id
	@Element(required = false)
	public String mPw;	// current password
	@Element(required = false)
	public String mNewPw;

	/**
	 * The serializer needs the no-argument form; every form fixes dataType to PW.
	 */
	public nnPw() {
		dataType = nnType.PW;
	}

	public nnPw(String user, String pw, String newPw) {
		dataType = nnType.PW;

		mUser = user;
		mPw = pw;
		mNewPw = newPw;
	}
}
