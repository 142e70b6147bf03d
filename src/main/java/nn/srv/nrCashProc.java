/*
 * Result of a cash move on an order: the rider and store cash on the order after the move, the
 * rider's balance, and a reason when mSuc is false.
 */
package nn.srv;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

// 캐쉬처리 결과 (nnCashProc)
@Root
public class nrCashProc extends nrData {
	@Element(required = false)
	public boolean mSuc;
	@Element(required = false)
	public int mOrd;	// order sequence
	@Element(required = false)
	public int mGsCash;	// rider cash on the order after the move
	@Element(required = false)
	public int mStoreCash;	// store cash on the order after the move
	@Element(required = false)
	public long mRemain;	// rider balance
	@Element(required = false)
	public String mMsg;	// reason on failure

	public nrCashProc() {
		dataType = nnType.CASHPROC;
	}

	/**
	 * Arguments follow the field order. gsCash comes before storeCash, and swapping them still
	 * compiles because both are int.
	 */
	public nrCashProc(boolean suc, int ord, int gsCash, int storeCash, long remain, String msg) {
		dataType = nnType.CASHPROC;

		mSuc = suc;
		mOrd = ord;
		mGsCash = gsCash;
		mStoreCash = storeCash;
		mRemain = remain;
		mMsg = msg;
	}
}
