/*
 * Builds the DONE message reporting that rider mUser delivered order mOrdSeq. Both are optional
 * XML elements, so a missing one reads back as 0 or null.
 */
package nn.srv;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

// 완료: the order was delivered
@Root
public class nnDone extends nnData {
	@Element(required = false)
	public int mOrdSeq;	// order sequence
	@Element(required = false)
	public String mUser;	// rider id

	/**
	 * The serializer needs the no-argument form; every form fixes dataType to DONE.
	 */
	public nnDone() {
		dataType = nnType.DONE;
	}

	public nnDone(int ordSeq, String user) {
		dataType = nnType.DONE;

		mOrdSeq = ordSeq;
		mUser = user;
	}
}
