/*
 * Extends the CDAUTHINFO2 record with the VAN that took the payment and a local row id, and sends
 * it as CDAUTHINFO3.
 */
package nn.srv;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

// card approval record with the VAN that took it and its local row
@Root
public class nnCdAuthInfo3 extends nnCdAuthInfo2 {
	@Element(required = false)
	public String mPayedVan;	// VAN or app that took the payment
	@Element(required = false)
	public int mLocalSeq;	// row id in the local auth table

	/**
	 * The serializer needs the no-argument form; every form fixes dataType to CDAUTHINFO3.
	 */
	public nnCdAuthInfo3() {
		// The implicit super() sets CDAUTHINFO2 first, and this line then replaces it.
		dataType = nnType.CDAUTHINFO3;
	}

	public nnCdAuthInfo3(String storeSeq, int ordSeq, String reqType, String authDate, String authNo, String isName, String cardNo, String acName, String trKey, String vanMsg1, String vanMsg2, String cashType, String cashCancel, int total, String rcptNo, String payedVan, int localSeq) {
		// super sets CDAUTHINFO2, so dataType must be reassigned after the call, as the next line
		// does.
		super(storeSeq, ordSeq, reqType, authDate, authNo, isName, cardNo, acName, trKey, vanMsg1, vanMsg2, cashType, cashCancel, total, rcptNo);
		dataType = nnType.CDAUTHINFO3;

		mPayedVan = payedVan;
		mLocalSeq = localSeq;
	}
}
