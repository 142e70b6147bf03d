/*
 * Assignment result broadcast to riders. The upper-case field names are the element names in the
 * XML, so renaming one changes the message format.
 */
package nn.srv;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

// 배정 결과: sent to every rider, USER names the one who got the order
@Root
public class nrAssign extends nrData {
	/**
	 * Starts false, so a message read without a RESULT element counts as failed.
	 */
	@Element(required = false)
	public boolean RESULT = false;
	@Element(required = false)
	public String MSG;	// null lets the app show its own text
	@Element(required = false)
	public int ORDER;	// order sequence
	@Element(required = false)
	public String USER;	// rider id of the assignee
	@Element(required = false)
	public String ASTIME;	// assign time

	public nrAssign() {
		dataType = nnType.ASSIGN;
	}

	public nrAssign(boolean result, String msg, int order, String user, String asTime) {
		dataType = nnType.ASSIGN;

		RESULT = result;
		MSG = msg;
		ORDER = order;
		USER = user;
		ASTIME = asTime;
	}
}
