/*
 * Settlement totals for a period: the numbers of assigned and done orders as int, and sales, fees
 * and balance as long amounts. The values are carried as given; this class does no arithmetic
 * between them.
 */
package nn.srv;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

// 정산 결과: totals of the period asked by nnEstm
@Root
public class nrEstm extends nrData {
	@Element(required = false)
	public int mAssign;	// assigned orders
	@Element(required = false)
	public int mComplete;	// done orders
	@Element(required = false)
	public long mBenefit;	// sales
	@Element(required = false)
	public long mExpense;	// fees
	@Element(required = false)
	public long mRemain;	// balance

	public nrEstm() {
		dataType = nnType.ESTM;
	}

	public nrEstm(int assign, int complete, long benefit, long expense, long remain) {
		dataType = nnType.ESTM;

		mAssign = assign;
		mComplete = complete;
		mBenefit = benefit;
		mExpense = expense;
		mRemain = remain;
	}
}
