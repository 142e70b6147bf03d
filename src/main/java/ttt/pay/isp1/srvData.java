/*
 * Builds an nnCdAuthInfo3 record from a VAN response and hands it to the running service. The
 * result is whether the service took it, which PayCheck uses to decide whether to mark the record
 * done.
 */
package ttt.pay.isp1;

import nn.srv.nnCdAuthInfo3;
import ttt.htong.gs.Global;
import ttt.pay.van.cashTypeHelper;
import ttt.pay.van.requestTypeHelper;
import ttt.pay.van.vanFrInfo;
import ttt.pay.van.vanResponse;
import ttt.pay.van.vanTypeHelper;

/**
 * Sends a VAN approval to the dispatch server as soon as the pay screen has it, so that the call
 * is charged even if the order screen is gone. The order sequence travels in mCmt2.
 */
public class srvData {
	/** True when the record was handed to the running service. */
	public static boolean sendToSrv(vanResponse vr, vanFrInfo fi) {
		// No response means nothing to send; returning false leaves the record for a later retry.
		if (vr == null)
			return false;
		// mCmt2 is parsed to the order number, and the enum fields are sent as their string forms.
		return Global.Service.sendToService(new nnCdAuthInfo3(null,
				Global.util.toInt(vr.mCmt2), requestTypeHelper.toStr(vr.mReqType),
				vr.mAuthDate, vr.mAuthNo, vr.mIsName,
				vr.mCardNo, vr.mAcName, vr.mTrKey, vr.mMsg1,
				vr.mMsg2, cashTypeHelper.toStr(vr.mCashType),
				"none", vr.mTotal, null, vanTypeHelper.toStr(vr.mVan), 0));
	}
}
