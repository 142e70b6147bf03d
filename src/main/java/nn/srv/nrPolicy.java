/*
 * Message body for the office policy: both constructors set the inherited dataType to
 * nnType.POLICYINFO, and both fields are optional, so an absent element leaves 0 and null.
 */
package nn.srv;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

// office policy: how often the app asks for the done list again (Policy.needRefresh)
@Root
public class nrPolicy extends nrData {
	@Element(required = false)
	public int mDoneRefresh;	// seconds between done-list requests, 0 for never
	@Element(required = false)
	public String mMsg;	// policy text of the office

	public nrPolicy() {
		dataType = nnType.POLICYINFO;
	}

	public nrPolicy(int doneRefresh, String msg) {
		dataType = nnType.POLICYINFO;

		mDoneRefresh = doneRefresh;
		mMsg = msg;
	}
}
