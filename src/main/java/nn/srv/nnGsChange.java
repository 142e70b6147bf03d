/*
 * Builds the GSCHANGE message accepting a rider change on assignment mAsSeq, moving it from rider
 * mFromGs to rider mToGs. Riders are ints here, unlike the String mUser of other messages.
 */
package nn.srv;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

// accepts an office rider change
@Root
public class nnGsChange extends nnData {
	@Element(required = false)
	public int mAsSeq;	// assignment sequence
	@Element(required = false)
	public int mFromGs;	// rider giving the order
	@Element(required = false)
	public int mToGs;	// rider taking it

	/**
	 * The serializer needs the no-argument form; every form fixes dataType to GSCHANGE.
	 */
	public nnGsChange() {
		dataType = nnType.GSCHANGE;
	}

	public nnGsChange(int asSeq, int fromGs, int toGs) {
		dataType = nnType.GSCHANGE;

		mAsSeq = asSeq;
		mFromGs = fromGs;
		mToGs = toGs;
	}
}
