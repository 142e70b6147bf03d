/*
 * Builds the LOOKUP request for done orders between two days, kept as text in the caller's format.
 * Unlike nnEstm, it names no rider.
 */
package nn.srv;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

// asks for the done orders of a period
@Root
public class nnLookup extends nnData {
	@Element(required = false)
	public String mStart;	// start day
	@Element(required = false)
	public String mEnd;	// end day

	/**
	 * The serializer needs the no-argument form; every form fixes dataType to LOOKUP.
	 */
	public nnLookup() {
		dataType = nnType.LOOKUP;
	}

	public nnLookup(String start, String end) {
		dataType = nnType.LOOKUP;

		mStart = start;
		mEnd = end;
	}
}
