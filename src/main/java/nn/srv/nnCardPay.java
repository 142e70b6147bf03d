/*
 * Builds the CARDPAY message that tells the store an order's card state, together with the
 * customer phone and the amount.
 */
package nn.srv;

import nn.com.payState;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

// tells the store that the order was paid (or cancelled) by card
@Root
public class nnCardPay extends nnData {
	@Element(required = false)
	public payState mState;	// card or authCancel
	@Element(required = false)
	public int mOrdSeq;	// order sequence
	@Element(required = false)
	public String mTel;	// customer phone
	@Element(required = false)
	public int mPrice;	// amount

	/**
	 * The serializer needs the no-argument form; every form fixes dataType to CARDPAY.
	 */
	public nnCardPay() {
		dataType = nnType.CARDPAY;
	}

	/**
	 * state takes a payState constant, which is written by its name. price is an int, so amounts
	 * are whole units only.
	 */
	public nnCardPay(payState state, int ordSeq, String tel, int price) {
		dataType = nnType.CARDPAY;

		mState = state;
		mOrdSeq = ordSeq;
		mTel = tel;
		mPrice = price;
	}
}
