/*
 * Receives the result link that an external payment app opens through an ACTION_VIEW intent, turns
 * its query parameters into a card or cash authorisation record, and sends that record to the
 * service. All the work happens in onResume, which always ends with finish, so the activity never
 * stays on screen. sPayOrdSeq is set before the payment app is launched; a result is accepted only
 * when its aditInfo call number matches it, and the field is cleared on acceptance so that the
 * same link arriving again is ignored.
 */
package nn.util.custom;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.net.URLDecoder;

import nn.com.payState;
import nn.srv.Ord;
import nn.srv.nnCdAuthInfo2;
import nn.util.logUtil;

import ttt.bestcall.gs.R;
import ttt.htong.gs.Global;
import ttt.pay.van.cashType;
import ttt.pay.van.cashTypeHelper;
import ttt.pay.van.requestType;
import ttt.pay.van.requestTypeHelper;

public class AuthHostActivity extends Activity {
    /** The call whose payment OrdInfoActivity handed to the JTNET app: only its result link is taken, once. */
    static int sPayOrdSeq = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth_host);

    }


    @Override
    public void onResume() {
        super.onResume();

        // Only the intent that started this activity is read; anything other than a VIEW intent
        // with a data URI skips straight to finish.
        Intent resIntent = getIntent();

        // setleSuccesAt "O" : 성공
        if (resIntent != null) {
            String action = resIntent.getAction();
            if (Intent.ACTION_VIEW.equals(action)) {
                Uri uriData = resIntent.getData();
                if (uriData != null) {
                    try {
                        // The raw query is logged only with debug logging on.
                        if (Global.CrCfg.DebugLog) {
                            String query = uriData.getQuery();
                            if (query != null) {
                                logUtil.w("JTNET result query: " + query);
                            }
                        }
                        String cardCashSe = uriData
                                .getQueryParameter("cardCashSe");
                        String delngSe = uriData.getQueryParameter("delngSe");
                        String setleSuccesAt = uriData
                                .getQueryParameter("setleSuccesAt");
                        String setleMessage = uriData.getQueryParameter("setleMessage") == null ? null : URLDecoder.decode(
                                uriData.getQueryParameter("setleMessage"),
                                "UTF-8");// 한글은 url 디코딩
                        String confmNo = uriData.getQueryParameter("confmNo");
                        String cardNo = uriData.getQueryParameter("cardNo");
                        String instlmtMonth = uriData
                                .getQueryParameter("instlmtMonth");
                        String issuCmpnyNm = uriData.getQueryParameter("issuCmpnyNm") == null ? null : URLDecoder.decode(
                                uriData.getQueryParameter("issuCmpnyNm"),
                                "UTF-8");// 한글은 url 디코딩
                        String puchasCmpnyNm = uriData.getQueryParameter("puchasCmpnyNm") == null ? null : URLDecoder.decode(
                                uriData.getQueryParameter("puchasCmpnyNm"),
                                "UTF-8");// 한글은 url 디코딩
                        // Only the exact value "O" counts as success; any other or missing value
                        // skips all processing.
                        boolean succ = "O".equals(setleSuccesAt);

                        requestType reqType = requestType.none;
                        cashType cash = cashType.none;
                        if (succ) {
                            // Mapping: delngSe "0" means a cancel and any other value a request;
                            // for cash, instlmtMonth "1" marks a business receipt and anything
                            // else a personal one. For example, CASH with delngSe "1" and
                            // instlmtMonth "1" gives cashRequest with company. An unknown
                            // cardCashSe leaves both types at none.
                            if ("CASH".equals(cardCashSe)) {
                                if ("0".equals(delngSe)) {
                                    reqType = requestType.cashCancel; // 현금영수증
                                } else {
                                    reqType = requestType.cashRequest; // 현금영수증
                                }

                                if ("1".equals(instlmtMonth)) {
                                    cash = cashType.company;// 사업자
                                } else {
                                    cash = cashType.personal; // 개인   
                                }

                            } else if ("CARD".equals(cardCashSe)) {
                                if ("0".equals(delngSe)) {
                                    reqType = requestType.bcCancel; // 카드취소
                                } else {
                                    reqType = requestType.bcRequest; // 카드결제
                                }
                            }

                            // aditInfo carries the call number that was passed to the payment app.
                            int ordSeq = Global.util.toInt(uriData
                                    .getQueryParameter("aditInfo"));
                            // Authorisation date and time joined into one string, date first.
                            String authDay = uriData
                                    .getQueryParameter("confmDe") + uriData
                                    .getQueryParameter("confmTime");
                            // ordSeq must be positive and equal to the pending sPayOrdSeq; any
                            // stale or foreign result is dropped without a message.
                            if (ordSeq > 0 && succ && ordSeq == sPayOrdSeq) {
                                // Cleared before sending, so even if the send fails the same
                                // result is not taken a second time.
                                sPayOrdSeq = 0;
                                // The price stays 0 when the call is not found in local data.
                                int price = 0;
                                Ord ord = Global.Data.getOrd(ordSeq);
                                if (ord != null) {
                                    price += ord.PRICE;
                                }
                                // Fields the link does not carry are passed as null, and the
                                // request and cash types are sent in their string forms from the
                                // helper classes.
                                nnCdAuthInfo2 res = new nnCdAuthInfo2(null, ordSeq,
                                        requestTypeHelper.toStr(reqType),
                                        authDay,
                                        confmNo,
                                        issuCmpnyNm,
                                        cardNo,
                                        puchasCmpnyNm,
                                        null,
                                        setleMessage,
                                        null,
                                        cashTypeHelper.toStr(cash),
                                        "none",
                                        price,
                                        null
                                );

                                Global.Service.sendToService(res);

                                // Only a card payment or card cancel changes the local charge
                                // state; cash receipts leave the order unchanged.
                                if (ord != null) {
                                    if (reqType == requestType.bcRequest) {
                                        ord.CHARGE = payState.card;
                                    } else if (reqType == requestType.bcCancel) {
                                        ord.CHARGE = payState.authCancel;
                                    }
                                }


                            }
                        }
                    } catch (Exception e) {
                        // A parse or send failure is only logged, and control still reaches
                        // finish.
                        Log.e(AuthHostActivity.class.getSimpleName(), "", e);
                        logUtil.w(e);
                    }
                }
            }
        }


        finish();
    }

}
