/*
 * Holds the result of one card or cash-receipt payment made in a payment app, keyed by store name
 * and order sequence, and sends it as CDAUTHINFO. Apart from mOrdSeq, mSupply and mTax every field
 * is text, so codes and dates travel exactly as the app gave them. All elements are optional, and
 * an absent number reads back as 0.
 */
package nn.srv;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

// card approval returned by the Swipe app
@Root
public class nnCdAuthInfo extends nnData {
	@Element(required = false)
	public String mStore;	// store name
	@Element(required = false)
	public int mOrdSeq;	// order sequence
	@Element(required = false)
	public String mClientKeys;	// client payment key
	@Element(required = false)
	public String mPaymentType;	// 1: approval, 2: cancel
	@Element(required = false)
	public String mOptionInfo;	// order number given to the app
	@Element(required = false)
	public String mResCode;
	@Element(required = false)
	public String mResMsg;
	@Element(required = false)
	public String mAuthNo;
	@Element(required = false)
	public String mAuthDate;
	@Element(required = false)
	public String mIsName;	// issuer name
	@Element(required = false)
	public String mCardNo;
	@Element(required = false)
	public String mIsCode;	// issuer code
	@Element(required = false)
	public String mAcName;	// acquirer name
	@Element(required = false)
	public String mAcCode;	// acquirer code
	@Element(required = false)
	public String mInstallment;
	@Element(required = false)
	public String mCashReceiptType;
	@Element(required = false)
	public String mCashCancel;	// cash receipt cancel reason
	@Element(required = false)
	public String mCashReceiptNo;
	@Element(required = false)
	public int mSupply;	// supply amount
	@Element(required = false)
	public int mTax;	// VAT

	/**
	 * The serializer needs the no-argument form; every form fixes dataType to CDAUTHINFO.
	 */
	public nnCdAuthInfo() {
		dataType = nnType.CDAUTHINFO;
	}

	/**
	 * The twenty arguments map one for one onto the fields in this order. Because most are String,
	 * swapping neighbours such as authNo and authDate still compiles, so callers must keep their
	 * order in step with this list.
	 */
	public nnCdAuthInfo(String store, int ordSeq, String clientKeys, String paymentType, String optionInfo, String resCode, String resMsg, String authNo, String authDate, String isName, String cardNo, String isCode, String acName, String acCode, String installment, String cashReceiptType, String cashCancel, String cashReceiptNo, int supply, int tax) {
		dataType = nnType.CDAUTHINFO;

		mStore = store;
		mOrdSeq = ordSeq;
		mClientKeys = clientKeys;
		mPaymentType = paymentType;
		mOptionInfo = optionInfo;
		mResCode = resCode;
		mResMsg = resMsg;
		mAuthNo = authNo;
		mAuthDate = authDate;
		mIsName = isName;
		mCardNo = cardNo;
		mIsCode = isCode;
		mAcName = acName;
		mAcCode = acCode;
		mInstallment = installment;
		mCashReceiptType = cashReceiptType;
		mCashCancel = cashCancel;
		mCashReceiptNo = cashReceiptNo;
		// Supply and tax are kept separate, and nothing here checks that they add up to any total.
		mSupply = supply;
		mTax = tax;
	}
}
