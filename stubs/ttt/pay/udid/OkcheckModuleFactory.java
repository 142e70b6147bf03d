// Stand-in for the Okcheck SDK's OkcheckModuleFactory: makes the module of an account. The
// service behind it refuses every record unless a test's own call to setAccept(true) lets it
// accept; the records it was given are kept for the test to read.
package ttt.pay.udid;

import java.util.ArrayList;
import java.util.List;

public class OkcheckModuleFactory {
	private static boolean sAccept = false;
	private static final List<OkcheckApprovalSource> sRecords = new ArrayList<OkcheckApprovalSource>();

	public static OkcheckModule createOkcheckModule(String accountId, String key) {
		return new OkcheckModule(accountId, key);
	}

	/** Test hook: true lets the service accept records; false (the default) refuses them. */
	public static synchronized void setAccept(boolean accept) {
		sAccept = accept;
	}

	/** Test hook: the records received so far, oldest first. */
	public static synchronized List<OkcheckApprovalSource> getRecords() {
		return new ArrayList<OkcheckApprovalSource>(sRecords);
	}

	/** Test hook: back to refusing, with no records kept. */
	public static synchronized void reset() {
		sAccept = false;
		sRecords.clear();
	}

	static synchronized OkcheckCommonResult register(String accountId, String key, OkcheckApprovalSource src) {
		if (src == null) return new OkcheckCommonResult(false, "E100", "no approval source");
		sRecords.add(src);
		if (accountId == null || accountId.length() == 0 || key == null || key.length() == 0)
			return new OkcheckCommonResult(false, "E200", "account not set");
		if (src.getUserID() == null || src.getUserID().length() == 0)
			return new OkcheckCommonResult(false, "E300", "user id not set");
		if (src.getApprovalNum() == null || src.getApprovalNum().length() == 0)
			return new OkcheckCommonResult(false, "E310", "approval number not set");
		if (!sAccept) return new OkcheckCommonResult(false, "E900", "not registered");
		return new OkcheckCommonResult(true, "0000", "");
	}
}
