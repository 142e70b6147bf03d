/*
 * Builds the ESTM totals request for rider mUser between mStart and mEnd. The days are plain text
 * sent as given, so the caller sets their format.
 */
package nn.srv;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

// 정산: asks for the totals of a period ("tot" for the whole period)
@Root
public class nnEstm extends nnData {
	@Element(required = false)
	public String mStart;	// start day
	@Element(required = false)
	public String mEnd;	// end day
	@Element(required = false)
	public String mUser;	// rider id

	/**
	 * The serializer needs the no-argument form; every form fixes dataType to ESTM.
	 */
	public nnEstm() {
		dataType = nnType.ESTM;
	}

	public nnEstm(String start, String end, String user) {
		dataType = nnType.ESTM;

		mStart = start;
		mEnd = end;
		mUser = user;
	}
}
