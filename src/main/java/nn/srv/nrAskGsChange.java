/*
 * Server push asking for a rider change on one assigned order. The flat constructor builds the
 * nested asInfo and asOrd objects, so the XML nests assignment, then order, then store and
 * destination. The two rider numbers sit beside the assignment.
 */
package nn.srv;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

// the office asks the rider to hand an assigned order to another rider (or take one over)
@Root
public class nrAskGsChange extends nrData {
	@Element(required = false)
	public asInfo mAssign;	// the assignment to move
	@Element(required = false)
	public int mFrom;	// rider giving the order
	@Element(required = false)
	public int mTo;	// rider taking it

	public nrAskGsChange() {
		dataType = nnType.ASKGSCHANGE;
	}

	public nrAskGsChange(int asSeq, int ordSeq, String from, String to, int fromGs, int toGs) {
		dataType = nnType.ASKGSCHANGE;

		// asSeq names the assignment, while ordSeq, from and to describe the order it holds.
		mAssign = new asInfo(asSeq, new asOrd(ordSeq, from, to));
		// Riders travel as int numbers here. The from and to strings above are store and
		// destination, not riders.
		mFrom = fromGs;
		mTo = toGs;
	}

	/**
	 * One assignment: its sequence and the order it holds.
	 */
	@Root
	public static class asInfo {
		@Element(required = false)
		public int mSeq;	// assignment sequence
		@Element(required = false)
		public asOrd mOrder;

		public asInfo() {}

		public asInfo(int seq, asOrd order) {
			mSeq = seq;
			mOrder = order;
		}
	}

	/**
	 * The order of an assignment, as far as the request dialog shows it.
	 */
	@Root
	public static class asOrd {
		/**
		 * These field names are the XML element names, so SEQ, FROM and TO must keep this spelling
		 * for readers to match.
		 */
		@Element(required = false)
		public int SEQ;	// order sequence
		@Element(required = false)
		public String FROM;	// store
		@Element(required = false)
		public String TO;	// destination

		public asOrd() {}

		public asOrd(int seq, String from, String to) {
			SEQ = seq;
			FROM = from;
			TO = to;
		}
	}
}
