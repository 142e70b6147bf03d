/*
 * Same reply as nrCdAuthInfo3, but tagged CDAUTHRETRY so a re-sent record is answered under its
 * own type.
 */
package nn.srv;

import org.simpleframework.xml.Root;

// the server's answer to a re-sent card approval record (nnCdAuthRetry)
@Root
public class nrCdAuthRetry extends nrCdAuthInfo3 {
	public nrCdAuthRetry() {
		dataType = nnType.CDAUTHRETRY;
	}

	public nrCdAuthRetry(boolean suc, int ordSeq, int localSeq, String authNo, String authDate, String msg) {
		super(suc, ordSeq, localSeq, authNo, authDate, msg);
		// Must stay after super(...), which stores CDAUTHINFO3. The no-argument form likewise
		// overwrites it after the implicit super().
		dataType = nnType.CDAUTHRETRY;
	}

	/**
	 * Answer to a retry request, echoing its order, local row and approval.
	 */
	public nrCdAuthRetry(nnCdAuthRetry req, boolean suc, String msg) {
		this(suc, req.mOrdSeq, req.mLocalSeq, req.mAuthNo, req.mAuthDate, msg);
	}
}
