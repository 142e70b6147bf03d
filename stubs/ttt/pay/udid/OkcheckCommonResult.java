// Stand-in for the Okcheck SDK's OkcheckCommonResult: the answer to a registration.
package ttt.pay.udid;

public class OkcheckCommonResult {
	private final boolean mSuccess;
	private final String mCode;
	private final String mMessage;

	public OkcheckCommonResult(boolean success, String code, String message) {
		mSuccess = success;
		mCode = code;
		mMessage = message;
	}

	public boolean isSuccess() { return mSuccess; }
	public String getCode() { return mCode; }
	public String getMessage() { return mMessage; }
}
