/*
 * Asks the server for one rider's balance. The rider id is the only payload, and both constructors
 * fix dataType to REMAIN.
 */
package nn.srv;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

// asks for the rider's balance
@Root
public class nnRemain extends nnData {
	@Element(required = false)
	public String mUser;	// rider id

	/**
	 * The serializer needs the no-argument form; every form fixes dataType to REMAIN.
	 */
	public nnRemain() {
		dataType = nnType.REMAIN;
	}

	public nnRemain(String user) {
		dataType = nnType.REMAIN;

		mUser = user;
	}
}
