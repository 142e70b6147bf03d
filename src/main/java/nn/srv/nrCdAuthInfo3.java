/*
 * Server reply to a card approval record. It returns the order, the client's local row id and the
 * approval number and date as received, plus a success flag and a message, so the reply can be
 * matched to its local row.
 */
package nn.srv;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

// the server's answer to a card approval record (nnCdAuthInfo3)
@Root
public class nrCdAuthInfo3 extends nrData {
	@Element(required = false)
	public boolean mSuc;	// the server holds the record now
	@Element(required = false)
	public int mOrdSeq;	// order sequence
	@Element(required = false)
	public int mLocalSeq;	// row id in the local auth table, as sent
	@Element(required = false)
	public String mAuthNo;
	@Element(required = false)
	public String mAuthDate;
	@Element(required = false)
	public String mMsg;

	public nrCdAuthInfo3() {
		dataType = nnType.CDAUTHINFO3;
	}

	public nrCdAuthInfo3(boolean suc, int ordSeq, int localSeq, String authNo, String authDate, String msg) {
		dataType = nnType.CDAUTHINFO3;

		mSuc = suc;
		mOrdSeq = ordSeq;
		mLocalSeq = localSeq;
		mAuthNo = authNo;
		mAuthDate = authDate;
		mMsg = msg;
	}

	/**
	 * Answer to an approval record, echoing its order, local row and approval.
	 */
	public nrCdAuthInfo3(nnCdAuthInfo3 req, boolean suc, String msg) {
		// Reads every echoed value from req, so req must not be null. Only suc and msg are decided
		// by the replying side.
		this(suc, req.mOrdSeq, req.mLocalSeq, req.mAuthNo, req.mAuthDate, msg);
	}
}
