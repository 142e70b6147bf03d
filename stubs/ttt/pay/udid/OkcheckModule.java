// Stand-in for the Okcheck SDK's OkcheckModule: the billing service that registers card approval
// records (registApprovalSource). It refuses them unless a test's own call to
// OkcheckModuleFactory.setAccept(true) lets it accept; every record it is given is kept.
package ttt.pay.udid;

public class OkcheckModule {
	private final String mAccountId;
	private final String mKey;

	OkcheckModule(String accountId, String key) {
		mAccountId = accountId;
		mKey = key;
	}

	public OkcheckCommonResult registApprovalSource(OkcheckApprovalSource src) {
		return OkcheckModuleFactory.register(mAccountId, mKey, src);
	}
}
