package nn.util.custom;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;
import nn.com.payState;
import nn.srv.Ord;
import nn.srv.nnCardPay;
import nn.srv.nnCdAuthInfo;
import nn.srv.nnCdAuthInfo2;
import nn.srv.nnCdAuthInfo3;
import nn.srv.nnChkLastCd;
import nn.srv.nnMsg;
import nn.util.activityHelper;
import nn.util.cardHelper;
import nn.util.logUtil;

import ttt.bestcall.gs.Main;
import ttt.bestcall.gs.R;
import ttt.htong.gs.Global;
import ttt.htong.gs.listType;
import ttt.pay.van.cashType;
import ttt.pay.van.cashTypeHelper;
import ttt.pay.van.htIsp1;
import ttt.pay.van.requestType;
import ttt.pay.van.requestTypeHelper;
import ttt.pay.van.vanResponse;

public class OrdInfoActivity extends Activity {

	private Ord mOrd = null;
	private dlgType mHow = dlgType.none;

	private TextView mTxtPrice = null;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		try {
			String clientKeys = null, optionInfo = null, paymentType = null, cashReceiptType = null, vanReqCardNumber = null, vanReqMonth = null, vanReqAuth = null, vanReqIssueName = null, vanReqAcquireName = null, cashReceiptCancelReason = null;
			int orderSupply = 0;
			int orderTax = 0;

			if (requestCode == 777 || requestCode == 2) { // AnyCard
				Log.d("OrdInfoActivity.onActivityResult", "Result code=" + resultCode);
				if (resultCode == RESULT_OK) {
					Bundle extra = intent.getExtras();
					if (extra != null) {
						String str = extra.getString("8022");
						String tmpPay = extra.getString("8023");

						payState result = payState.none;
						if ("010".equals(str)) {
							result = payState.card;
						} else if ("020".equals(str)) {
							result = payState.authCancel;
						}

						int pay = Global.util.toInt(tmpPay, "원");

						Log.d("OrdInfoActivity.onActivityResult", "Card reader pay. result :" + str + ", pay:" + tmpPay);
						if (result != payState.none) {
							if (result == payState.card && requestCode == 2) {
								parseAnyCardResult(intent);
							}
							Global.Service.sendToService(new nnCardPay(result, mOrd.nSEQ, mOrd.TOTEL, pay));
							mOrd.CHARGE = result;
							mOrd.PRICE = pay;
							if (pay > 0 && mTxtPrice != null)
								mTxtPrice.setText(Global.util.moneyFormat(pay) + "원");
							Main.INST.refreshList(mHow == dlgType.done ? listType.complete : listType.delivery);
						}
					}
				}
			} else if (requestCode == 500) { // 카드 승인
				if (intent != null) {
					Bundle bundle = intent.getExtras();
					clientKeys = intent.getStringExtra("clientKeys");
					optionInfo = intent.getStringExtra("optionInfo ");
					paymentType = intent.getStringExtra("paymentType");
					cashReceiptType = intent.getStringExtra("cashReceiptType");
					vanReqCardNumber = intent.getStringExtra("vanReqCardNumber");
					vanReqMonth = intent.getStringExtra("vanReqMonth");
					vanReqAuth = intent.getStringExtra("vanReqAuth");
					vanReqIssueName = intent.getStringExtra("vanReqIssueName");
					vanReqAcquireName = intent.getStringExtra("vanReqAcquireName");
					cashReceiptCancelReason = intent.getStringExtra("cashReceiptCancelReason");

					String tmp = intent.getStringExtra("orderSupply");
					try {
						orderSupply = Integer.valueOf(tmp);
					} catch (Exception e) {
					}

					tmp = intent.getStringExtra("orderTax");
					try {
						orderTax = Integer.valueOf(tmp);
					} catch (Exception e) {
					}

					mOrd.PRICE = (orderSupply + orderTax);

					Log.i("swipe return", String.format("clientKeys:%s, optionInfo:%s, paymentType:%s, cashReceiptType:%s, vanReqCardNumber:%s, vanReqMonth:%s, vanReqAuth:%s, vanReqAuth:%s, vanReqIssueName:%s, vanReqAcquireName:%s, cashReceiptCancelReason:%s", clientKeys, optionInfo, paymentType, cashReceiptType, vanReqCardNumber, vanReqMonth, vanReqAuth, vanReqAuth, vanReqIssueName, vanReqAcquireName, cashReceiptCancelReason));

					Global.Service.sendToService(new nnCdAuthInfo(mOrd.FROM, mOrd.nSEQ, //
							clientKeys, paymentType, optionInfo, null, //
							null, vanReqAuth, null, vanReqIssueName, //
							vanReqCardNumber, null, vanReqAcquireName, null, //
							null, null, cashReceiptCancelReason, null, orderSupply, orderTax));

					if (vanReqAuth != null && vanReqAuth.trim().length() > 0)
						Toast.makeText(this, "카드승인 되었습니다.", Toast.LENGTH_SHORT).show();

					mOrd.CHARGE = payState.card;
				}
			} else if (requestCode == 501) { // 승인취소
				if (intent != null) {
					Bundle bundle = intent.getExtras();

					clientKeys = intent.getStringExtra("clientKeys");
					optionInfo = intent.getStringExtra("optionInfo ");
					paymentType = intent.getStringExtra("paymentType");
					cashReceiptType = intent.getStringExtra("cashReceiptType");
					vanReqCardNumber = intent.getStringExtra("vanReqCardNumber");
					vanReqMonth = intent.getStringExtra("vanReqMonth");
					vanReqAuth = intent.getStringExtra("vanReqAuth");
					vanReqIssueName = intent.getStringExtra("vanReqIssueName");
					vanReqAcquireName = intent.getStringExtra("vanReqAcquireName");
					cashReceiptCancelReason = intent.getStringExtra("cashReceiptCancelReason");

					String tmp = intent.getStringExtra("orderSupply");
					try {
						orderSupply = Integer.valueOf(tmp);
					} catch (Exception e) {
					}

					tmp = intent.getStringExtra("orderTax");
					try {
						orderTax = Integer.valueOf(tmp);
					} catch (Exception e) {
					}

					mOrd.PRICE = (orderSupply + orderTax);

					Log.i("swipe return", String.format("clientKeys:%s, optionInfo:%s, paymentType:%s, cashReceiptType:%s, vanReqCardNumber:%s, vanReqMonth:%s, vanReqAuth:%s, vanReqAuth:%s, vanReqIssueName:%s, vanReqAcquireName:%s, cashReceiptCancelReason:%s", clientKeys, optionInfo, paymentType, cashReceiptType, vanReqCardNumber, vanReqMonth, vanReqAuth, vanReqAuth, vanReqIssueName, vanReqAcquireName, cashReceiptCancelReason));

					Global.Service.sendToService(new nnCdAuthInfo(mOrd.FROM, mOrd.nSEQ, //
							clientKeys, paymentType, optionInfo, null, //
							null, vanReqAuth, null, vanReqIssueName, //
							vanReqCardNumber, null, vanReqAcquireName, null, //
							null, null, cashReceiptCancelReason, null, orderSupply, orderTax));

					if (vanReqAuth != null && vanReqAuth.trim().length() > 0)
						Toast.makeText(this, "승인취소 되었습니다.", Toast.LENGTH_SHORT).show();

					mOrd.CHARGE = payState.authCancel;
				}
			} else if (requestCode == 900) { // 상점 메시지
				String msg = null;

				if (intent != null)
					msg = intent.getStringExtra("MSG");

				if (msg != null && msg.length() > 0) {
					Global.Service.sendToService(new nnMsg(mOrd.nSEQ, 0, null, msg.trim()));
					Toast.makeText(this, mOrd.FROM + "에 메시지를 전송했습니다.", Toast.LENGTH_SHORT).show();
				}
			} else if (requestCode == 778) {
				if (resultCode == RESULT_OK) {
					vanResponse vr = htIsp1.getReturn(intent);

					if (vr.mAuthNo != null && vr.mAuthNo.length() > 0) {
						int ordSeq = Global.util.toInt(vr.mCmt2);
						Global.Service.sendToService(new nnCdAuthInfo2(null, //
								ordSeq, requestTypeHelper.toStr(vr.mReqType), //
								vr.mAuthDate, vr.mAuthNo, vr.mIsName, //
								vr.mCardNo, vr.mAcName, vr.mTrKey, vr.mMsg1, //
								vr.mMsg2, cashTypeHelper.toStr(vr.mCashType), //
								"none", vr.mTotal, null));

						if (vr.mReqType == requestType.bcRequest)
							mOrd.CHARGE = payState.card;
						else if (vr.mReqType == requestType.bcCancel)
							mOrd.CHARGE = payState.authCancel;
					}
				}
			} else if (requestCode == 779) {
				if (resultCode == RESULT_OK && intent != null) {
					vanResponse vr = vanResponse.fromXml(intent.getStringExtra("DATA"));

					if (vr != null && vr.mAuthNo != null && vr.mAuthNo.length() > 0) {
						int ordSeq = Global.util.toInt(vr.mCmt2);
						nnCdAuthInfo2 authReq = new nnCdAuthInfo2(null, //
								ordSeq, requestTypeHelper.toStr(vr.mReqType), //
								vr.mAuthDate, vr.mAuthNo, vr.mIsName, //
								vr.mCardNo, vr.mAcName, vr.mTrKey, vr.mMsg1, //
								vr.mMsg2, cashTypeHelper.toStr(vr.mCashType), //
								"none", vr.mTotal, null);

						nnCdAuthInfo3 authReq3 = new nnCdAuthInfo3(null, //
								ordSeq, requestTypeHelper.toStr(vr.mReqType), //
								vr.mAuthDate, vr.mAuthNo, vr.mIsName, //
								vr.mCardNo, vr.mAcName, vr.mTrKey, vr.mMsg1, //
								vr.mMsg2, cashTypeHelper.toStr(vr.mCashType), //
								"none", vr.mTotal, null, "PAYAPP", 0);

						Global.Service.sendToService(authReq3);

						if (vr.mReqType == requestType.bcRequest)
							mOrd.CHARGE = payState.card;
						else if (vr.mReqType == requestType.bcCancel)
							mOrd.CHARGE = payState.authCancel;
					}
				}
			} else if (requestCode == 782) {
				if (resultCode == RESULT_OK)
					finish();
			} else if (requestCode == 780) {
				if (resultCode == RESULT_OK)
					finish();
			} else if (requestCode == 781) {
				if (resultCode == RESULT_OK)
					finish();
			} else if ((requestCode == 790 || requestCode == 791) && intent != null) { // KICC
				String resCode = intent.getStringExtra("RESULT_CODE");
				boolean suc = "0000".equals(resCode);
				String authNo = intent.getStringExtra("APPROVAL_NUM");

				if (Global.CrCfg.DebugLog)
					logUtil.w("KICC result extra.\n" + activityHelper.getResultExtra(intent));

				if (suc && authNo != null && authNo.length() > 0 && cardHelper.isValidAuthNo(authNo)) {
					String trNo = intent.getStringExtra("TRAN_NO");
					String trType = intent.getStringExtra("TRAN_TYPE");
					String cardNo = intent.getStringExtra("CARD_NUM");
					String cardName = intent.getStringExtra("CARD_NAME");
					int total = Global.util.toInt(intent.getStringExtra("TOTAL_AMOUNT"));
					int tax = Global.util.toInt(intent.getStringExtra("TAX"));
					int tip = Global.util.toInt(intent.getStringExtra("TIP"));
					String installment = intent.getStringExtra("INSTALLMENT");
					String resMsg = intent.getStringExtra("RESULT_MSG");
					String authDate = intent.getStringExtra("APPROVAL_DATE");
					String orgAuthNo = intent.getStringExtra("ORG_APPROVAL_NUM");
					String acName = intent.getStringExtra("ACQUIRER_NAME");
					int ordSeq = Global.util.toInt(intent.getStringExtra("ORDER_NUM"));

					requestType reqType = requestType.none;
					if (requestCode == 791)
						reqType = requestType.bcCancel;
					else
						reqType = requestType.bcRequest;
					cashType cash = cashType.none;
					if ("p_cash".equals(trType))
						cash = cashType.personal;
					else if ("c_cash".equals(trType))
						cash = cashType.company;
					
					nnCdAuthInfo3 authReq = new nnCdAuthInfo3(null, //
								ordSeq, //
								requestTypeHelper.toStr(reqType), //
								authDate, authNo, cardName, cardNo, //
								acName, trNo, resMsg, resCode, //
								cashTypeHelper.toStr(cash), "none", total, null, "KICC", 0);

					authReq.mLocalSeq = cardHelper.save2LocDb(authReq, this);
					Global.Service.sendToService(authReq);

					if (reqType == requestType.bcRequest)
						mOrd.CHARGE = payState.card;
					else if (reqType == requestType.bcCancel)
						mOrd.CHARGE = payState.authCancel;
				}
			} else if (requestCode == 792 && intent != null) { // KICC 직전결제 확인
				String resCode = intent.getStringExtra("RESULT_CODE");
				boolean suc = "0000".equals(resCode);
				String authNo = intent.getStringExtra("APPROVAL_NUM");

				if (Global.CrCfg.DebugLog)
					logUtil.w("KICC result extra.\n" + activityHelper.getResultExtra(intent));

				if (suc && authNo != null && authNo.length() > 0 && cardHelper.isValidAuthNo(authNo)) {
					String trNo = intent.getStringExtra("TRAN_NO");
					String trType = intent.getStringExtra("TRAN_TYPE");
					String cardNo = intent.getStringExtra("CARD_NUM");
					String cardName = intent.getStringExtra("CARD_NAME");
					int total = Global.util.toInt(intent.getStringExtra("TOTAL_AMOUNT"));
					int tax = Global.util.toInt(intent.getStringExtra("TAX"));
					int tip = Global.util.toInt(intent.getStringExtra("TIP"));
					String installment = intent.getStringExtra("INSTALLMENT");
					String resMsg = intent.getStringExtra("RESULT_MSG");
					String authDate = intent.getStringExtra("APPROVAL_DATE");
					String orgAuthNo = intent.getStringExtra("ORG_APPROVAL_NUM");
					String acName = intent.getStringExtra("ACQUIRER_NAME");
					int ordSeq = Global.util.toInt(intent.getStringExtra("ORDER_NUM"));
					if (ordSeq < 1)
						ordSeq = mOrd.nSEQ;

					requestType reqType = requestType.none;
					if ("credit".equals(trType))
						reqType = requestType.bcRequest;
					else if ("credit_cancel".equals(trType))
						reqType = requestType.bcCancel;
					cashType cash = cashType.none;
					if ("p_cash".equals(trType))
						cash = cashType.personal;
					else if ("c_cash".equals(trType))
						cash = cashType.company;

					nnCdAuthInfo2 authReq = new nnCdAuthInfo2(null, //
								ordSeq, //
								requestTypeHelper.toStr(reqType), //
								authDate, authNo, cardName, cardNo, //
								acName, trNo, resMsg, resCode, //
								cashTypeHelper.toStr(cash), "none", total, null);

					
					AlertDialog.Builder bld = new AlertDialog.Builder(this);
					bld.setTitle("직전결제 확인") //
					.setMessage("직전결제가 확인되었습니다. 상점/목적지/카드종류/금액를 확인해 주세요. 직전결제 승인정보를 전송하시겠습니까 ?");
					
					TableRow.LayoutParams params = new TableRow.LayoutParams(//
							TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 0);
					
					LinearLayout lv = new LinearLayout(this);
					lv.setOrientation(LinearLayout.VERTICAL);
					lv.setLayoutParams(params);
					
					TextView descTxt = new TextView(this);
					descTxt.setLayoutParams(params);
					descTxt.setGravity(Gravity.CENTER);
					descTxt.setText(mOrd.FROM + " ==> " + mOrd.TO);
					descTxt.setTextAppearance(this, android.R.style.TextAppearance_Medium);
					descTxt.setTypeface(null, Typeface.BOLD);
					
					TextView descAuth = new TextView(this);
					descAuth.setLayoutParams(params);
					descAuth.setGravity(Gravity.CENTER);
					descAuth.setTextAppearance(this, android.R.style.TextAppearance_Medium);
					descAuth.setTextColor(Color.RED);
					descAuth.setText(cardName + " / " + Global.util.toMoney(total) + "원 / " + (reqType == requestType.bcCancel ? "승인취소" : "승인"));
					
					
					lv.addView(descTxt);
					lv.addView(descAuth);

					// 확인 시 직전결제 승인정보를 전송
					DialogInterface.OnClickListener clsten = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							nnChkLastCd clc = new nnChkLastCd(authReq);
							Global.Service.sendToService(clc);
							
							dialog.dismiss();
						}
					};

					bld.setNegativeButton("닫기", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					
					bld.setPositiveButton("승인정보 전송", clsten).setView(lv).show();
				} else
					Toast.makeText(this, "직전 결제여부를 확인할 수 없습니다", Toast.LENGTH_SHORT).show();
			} else if (requestCode == 800 && intent != null) { // Smartro
				Log.d("smatro", "Smartro result extra.\n" + activityHelper.getResultExtra(intent));

				if (Global.CrCfg.DebugLog)
					logUtil.w("Smartro result extra.\n" + activityHelper.getResultExtra(intent));

				String resCode = intent.getStringExtra("resultval");
				if ("0".equals(resCode)) {
					String resMsg = printableString(intent.getStringExtra("outmessage"));
					String authNo = intent.getStringExtra("approvalno");
					String authDate = intent.getStringExtra("approvaldate");
					String cardNo = intent.getStringExtra("cardno");
					String cardName = intent.getStringExtra("issuername");
					String trNo = intent.getStringExtra("tranno");
					String installment = intent.getStringExtra("installment");
					String ordNo = intent.getStringExtra("usordernum");
					String trType = intent.getStringExtra("uspaytype");
					int total = Global.util.toInt(intent.getStringExtra("ustotal"));
					String acName = intent.getStringExtra("acquiername");
					int ordSeq = Global.util.toInt(ordNo);

					requestType reqType = requestType.none;
					if ("card".equals(trType))
						reqType = requestType.bcRequest;
					else if ("card_cancel".equals(trType))
						reqType = requestType.bcCancel;
					cashType cash = cashType.none;

					Global.Service.sendToService(new nnCdAuthInfo2(null, //
							ordSeq, requestTypeHelper.toStr(reqType), //
							authDate, authNo, cardName, cardNo, //
							acName, trNo, resMsg, resCode, //
							cashTypeHelper.toStr(cash), "none", total, null));

					if (reqType == requestType.bcRequest)
						mOrd.CHARGE = payState.card;
					else if (reqType == requestType.bcCancel)
						mOrd.CHARGE = payState.authCancel;
				}
			} else if (requestCode == 810) { // BizPay
				if (Global.CrCfg.DebugLog)
					logUtil.w("BIZPAY result extra.\n" + activityHelper.getResultExtra(intent));
				if (resultCode == RESULT_OK) {
					String receiptNo = intent.getStringExtra("seqnNmbr"); // 일련번호

					intent.getStringExtra("cardCashSe");

					String delngSe = intent.getStringExtra("delngSe"); // 거래구분(0:취소)
					String authNo = intent.getStringExtra("confmNo"); // 승인번호
					String confmDe = intent.getStringExtra("confmDe"); // 승인일자
					String confmTime = intent.getStringExtra("confmTime"); // 승인시간
					String authDate = confmDe + confmTime;
					String cardNo = intent.getStringExtra("cardNo"); // 카드번호
					String cardMonth = intent.getStringExtra("instlmtMonth"); // 할부개월
					String cardName = intent.getStringExtra("issuCmpnyNm"); // 발급사
					String acName = intent.getStringExtra("puchasCmpnyNm"); // 매입사
					String splpc = intent.getStringExtra("splpc"); // 공급가액
					String vat = intent.getStringExtra("vat");
					int total = Global.util.toInt(splpc) + Global.util.toInt(vat);

					int ordSeq = Global.util.toInt(intent.getStringExtra("aditInfo"));
					requestType reqType = requestType.bcRequest;
					if ("0".equals(delngSe))
						reqType = requestType.bcCancel;

					nnCdAuthInfo3 authReqLite = new nnCdAuthInfo3(null, //
							ordSeq, requestTypeHelper.toStr(reqType), //
							authDate, authNo, cardName, cardNo, //
							acName, null, null, null, //
							"none", "none", total, //
							receiptNo, "BIZPAY", 0);
					authReqLite.mLocalSeq = cardHelper.save2LocDb(authReqLite, this);
					Global.Service.sendToService(authReqLite);

					if (reqType == requestType.bcRequest)
						mOrd.CHARGE = payState.card;
					else if (reqType == requestType.bcCancel)
						mOrd.CHARGE = payState.authCancel;
				}
			}
		} catch (Exception e) {
			logUtil.w(e);
			Log.e("OrdInfoActivity", "", e);
		}
	}

}
