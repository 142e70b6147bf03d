package nn.srv;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

// the server's answer to a re-sent card approval record (nnCdAuthRetry)
@Root
public class nrCdAuthRetry extends nrData {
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

	public nrCdAuthRetry() {
		dataType = nnType.CDAUTHRETRY;
	}

	public nrCdAuthRetry(boolean suc, int ordSeq, int localSeq, String authNo, String authDate, String msg) {
		dataType = nnType.CDAUTHRETRY;

		mSuc = suc;
		mOrdSeq = ordSeq;
		mLocalSeq = localSeq;
		mAuthNo = authNo;
		mAuthDate = authDate;
		mMsg = msg;
	}

	/**
	 * Answer to a retry request, echoing its order, local row and approval.
	 */
	public nrCdAuthRetry(nnCdAuthRetry req, boolean suc, String msg) {
		this(suc, req.mOrdSeq, req.mLocalSeq, req.mAuthNo, req.mAuthDate, msg);
	}
}
