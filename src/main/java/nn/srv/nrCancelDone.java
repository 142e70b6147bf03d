/*
 * Result of cancelling a done order: success flag, order sequence, rider balance and a message. A
 * failure reply can leave mRemain at 0 so the shown balance stays as it was.
 */
package nn.srv;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

// 완료취소 결과: on success the order goes back to the delivery list
@Root
public class nrCancelDone extends nrData {
	@Element(required = false)
	public boolean mSuc;
	@Element(required = false)
	public int mSeq;	// order sequence
	@Element(required = false)
	public long mRemain;	// rider balance, 0 or less keeps the old one
	@Element(required = false)
	public String mMsg;

	public nrCancelDone() {
		dataType = nnType.CANCELDONE;
	}

	public nrCancelDone(boolean suc, int seq, long remain, String msg) {
		dataType = nnType.CANCELDONE;

		mSuc = suc;
		mSeq = seq;
		mRemain = remain;
		mMsg = msg;
	}
}
