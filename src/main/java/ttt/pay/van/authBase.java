/*
 * Holds no state or code of its own: an implementation supplies all four operations. Callers learn
 * the outcome only through the authDone argument, since every method returns void.
 */
package ttt.pay.van;

import android.graphics.Bitmap;

/**
 * A VAN client: card approval and cancel, cash receipt issue and cancel. Each call returns at once
 * and reports through done.onDone (null response when the VAN gave no answer). Amounts are whole
 * won; hal is the installment count (0 lump sum). orgAuthNo/orgAuthDate name the approval that a
 * cancel undoes (CashActivity passes the date through cmUtil.getVanAuthDate: yyMMdd).
 */
public abstract class authBase {
	public abstract void requestBc(inputType input, String bizInfo, String trKey, String bizId, String catId,
			int total, int hal, String track2, Bitmap sign, int signBack, String cardNo,
			String cmt1, String cmt2, authDone done);

	/**
	 * Takes requestBc's arguments plus orgAuthNo and orgAuthDate of the approval being undone.
	 */
	public abstract void cancelBc(inputType input, String bizInfo, String trKey, String bizId, String catId,
			int total, int hal, String track2, String orgAuthNo, String orgAuthDate, Bitmap sign, int signBack,
			String cardNo, String cmt1, String cmt2, authDone done);

	/** cashNo is the number sent to the VAN, displayNo the (masked) number kept on the receipt. */
	public abstract void requestCash(cashType cash, inputType input, String trKey, String bizId, String catId,
			int total, String cashNo, String displayNo, String cmt1, String cmt2, authDone done);

	/**
	 * Takes requestCash's arguments plus reason and the original approval number and date.
	 */
	public abstract void cancelCash(cashType cash, inputType input, cashCancelReason reason, String trKey,
			String bizId, String catId, int total, String cashNo, String orgAuthNo, String orgAuthDate,
			String displayNo, String cmt1, String cmt2, authDone done);
}
