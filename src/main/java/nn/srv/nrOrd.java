/*
 * Short form of one order: sequence, store, destination and contents.
 */
package nn.srv;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

// summary of one order (answer to nnOrd), offered to the rider for assignment
@Root
public class nrOrd extends nrData {
	@Element(required = false)
	public int mSeq;	// order sequence
	@Element(required = false)
	public String mFrom;	// store
	@Element(required = false)
	public String mTo;	// destination
	@Element(required = false)
	public String mCnt;	// contents

	public nrOrd() {
		dataType = nnType.ORD;
	}

	public nrOrd(int seq, String from, String to, String cnt) {
		dataType = nnType.ORD;

		mSeq = seq;
		mFrom = from;
		mTo = to;
		mCnt = cnt;
	}

	public nrOrd(Ord o) {
		// Takes only nSEQ, FROM, TO and CNT from o, so o must not be null; every other Ord field
		// is left out.
		this(o.nSEQ, o.FROM, o.TO, o.CNT);
	}
}
