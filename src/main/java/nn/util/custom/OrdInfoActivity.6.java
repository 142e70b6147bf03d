package nn.util.custom;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import gps.daum.daumGeoItem;

import java.text.DecimalFormat;
import java.util.List;

import nn.com.cdReaderType;
import nn.srv.Ord;
import nn.srv.nnPickup;
import nn.srv.nnPpayCancel;
import nn.srv.nnSee;
import nn.srv.nrCashProc;
import nn.srv.nrCdStoreInfo;
import nn.srv.nrCdStoreInfo3;
import nn.srv.nrData;
import nn.srv.nrPickup;
import nn.srv.nrReceipt;
import nn.util.logUtil;
import ttt.htong.gs.Global;
import ttt.pay.isp1.PapActivity;
import ttt.pay.van.ispCallType;

/**
 * Order detail screen. The service delivers its replies through handleRequest, and those replies
 * drive the pickup, card-payment, receipt and cash flows.
 */
public class OrdInfoActivity extends Activity {
    /**
     * Set back to null in onDestroy, so anything that reaches the screen through this field must
     * check for null first.
     */
    public static OrdInfoActivity INST = null;
    private Ord mOrd = null;
    private dlgType mHow = dlgType.none;
    private TextView mTxtPickupTime = null;
    private cdReaderType mCurCdType = cdReaderType.none;
    private Thread mPwThrd = null;

    private boolean mRequestAssign = false;
    private ProgressDialog mWait = null;

    /**
     * Asks for confirmation before marking the order picked up. On yes, the screen closes without
     * waiting for the service reply.
     */
    private void askPickup() {
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setCancelable(true).setIcon(Global.AppIcon).setTitle("픽업완료").setMessage("픽업완료 하시겠습니까 ?")
                .setPositiveButton("예", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dlg, int id) {
                        // Stamped locally before the request is sent, so mOrd shows the pickup
                        // even though this screen finishes before the reply (type 29) can arrive.
                        mOrd.PICKUPTIME = Global.util.nowTime();
                        nnPickup pkReq = new nnPickup(mOrd.nSEQ);
                        Global.Service.sendToService(pkReq);
                        dlg.dismiss();
                        OrdInfoActivity.this.finish();
                    }
                }).setNegativeButton("아니요", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dlg, int id) {
                        dlg.cancel();
                    }
                });

        Dialog dlg = bld.create();
        dlg.show();
    }

    /**
     * May be called from a service thread, so all handling is posted to the UI thread.
     */
    public void handleRequest(final nrData data) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Runs before the switch so the spinner closes for every reply type, including
                // ones that are otherwise ignored.
                stopWait();
                switch (data.dataType) {
                    case 29: {
                        // pickup result
                        nrPickup puRes = (nrPickup) data;
                        if (puRes.Suc) {
                            mTxtPickupTime.setText(Global.util.listDate(puRes.PickupTime));
                        }
                        break;
                    }
                    case 31: {
                        // card store info
                        nrCdStoreInfo cdStoreRes = (nrCdStoreInfo) data;
                        // Replies for a different order are dropped. Otherwise an earlier order's
                        // store info would start a payment using this order's price.
                        if (mOrd.nSEQ == cdStoreRes.mOrdSeq) {
                            // Only swipe and hpay act on the reply. With cdReaderType.none,
                            // nothing happens.
                            switch (mCurCdType) {
                                case swipe:
                                    OrdInfoActivity.this.callSwipe(mPaymentType, mOrd.PRICE, cdStoreRes);
                                    break;
                                case hpay: {
                                    boolean fdk = ((mCurCdType == cdReaderType.hpay && "FDK".equals(cdStoreRes.mVan2)) ? true : false);
                                    boolean udiderror = (("UDID".equals(cdStoreRes.mVan) || "UDID".equals(cdStoreRes.mVan2)) ? true : false);
                                    // "UDID" in either VAN field sends the request through the
                                    // UDID flow instead of the VAN-specific readers.
                                    boolean authMode = (udiderror == true);
                                    boolean hasKeyinPay = "키인결제".equals(cdStoreRes.mSwipeMember);
                                    // mPaymentType "1" is an approval and "2" is a cancel.
                                    // Approving a call the server already marks as paid is
                                    // blocked. The server message is shown, or a fixed text when
                                    // it is null or empty.
                                    if ("1".equals(mPaymentType) && cdStoreRes.mPayed) {
                                        AlertDialog.Builder bld = new AlertDialog.Builder(OrdInfoActivity.this);
                                        bld.setMessage((cdStoreRes.mMsg != null && cdStoreRes.mMsg.length() > 0) ? cdStoreRes.mMsg : "이미 결제된 콜입니다. 승인취소후 다시 결제할 수 있습니다.").setTitle("중복결제시도");
                                        bld.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        }).show();
                                    } else {
                                        if (authMode) {
                                            ispCallType callType;
                                            // "2" maps to a cancel. Every other value is treated
                                            // as an approval.
                                            if ("2".equals(mPaymentType)) {
                                                callType = ispCallType.cancel;
                                            } else {
                                                callType = ispCallType.auth;
                                            }
                                            // A key-in payment can be cancelled by the server
                                            // (nnPpayCancel) without the customer's card, so no
                                            // reader is called.
                                            if ("2".equals(mPaymentType) && hasKeyinPay && mOrd != null) {
                                                AlertDialog.Builder bld = new AlertDialog.Builder(OrdInfoActivity.this);
                                                bld.setMessage("고객카드 없이 바로 승인취소 할수 있습니다. 취소하시겠습니까 ?").setTitle("승인취소");
                                                bld.setPositiveButton("승인취소", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        nnPpayCancel ppReq = new nnPpayCancel(mOrd.nSEQ);
                                                        Global.Service.sendToService(ppReq);
                                                    }
                                                }).setNegativeButton("닫기", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                    }
                                                }).show();
                                            } else {
                                                callUdid(callType, mOrd.PRICE, cdStoreRes);
                                            }
                                        } else {
                                            // PAYORD orders never go to a card reader. A cancel
                                            // goes to the server, and any other type opens
                                            // PapActivity with request code 0.
                                            if (mOrd.PAYORD) {
                                                if ("2".equals(mPaymentType)) {
                                                    AlertDialog.Builder bld = new AlertDialog.Builder(OrdInfoActivity.this);
                                                    bld.setMessage("고객카드 없이 바로 승인취소 할수 있습니다. 취소하시겠습니까 ?").setTitle("승인취소");
                                                    bld.setPositiveButton("승인취소", new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            nnPpayCancel ppReq = new nnPpayCancel(mOrd.nSEQ);
                                                            Global.Service.sendToService(ppReq);
                                                        }
                                                    }).setNegativeButton("닫기", new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            dialog.dismiss();
                                                        }
                                                    }).show();
                                                } else {
                                                    Intent i = new Intent(OrdInfoActivity.this, PapActivity.class);
                                                    i.putExtra("STORE", mOrd.FROM);
                                                    i.putExtra("ORDSEQ", mOrd.nSEQ);
                                                    // Example: with Cmdr "A" and nSEQ 123 the text ends
                                                    // in "(A123)", after cutStr4Pp's form of TO.
                                                    i.putExtra("CMT", cutStr4Pp(mOrd.TO) + "(" + Global.Login.Cmdr + String.valueOf(mOrd.nSEQ) + ")");
                                                    i.putExtra("TO", mOrd.TO);
                                                    i.putExtra("PAPID", mOrd.mPapId);
                                                    i.putExtra("TOTAL", mOrd.PRICE);
                                                    startActivityForResult(i, 0);
                                                }
                                            } else {
                                                // These four VAN names use callIcIsp. Any other VAN
                                                // uses callHtIsp, unless fdk is set, in which case
                                                // callSwipe is used.
                                                boolean isKicc = "JTNET".equals(cdStoreRes.mVan) || "KICC".equals(cdStoreRes.mVan) || "Smartro".equals(cdStoreRes.mVan) || "BIZPAY".equals(cdStoreRes.mVan);
                                                boolean isSiaisp = isKicc;
                                                if (isSiaisp) {
                                                    OrdInfoActivity.this.callIcIsp(mPaymentType, mOrd.PRICE, cdStoreRes);
                                                } else {
                                                    // fdk can only be true here, since it requires hpay
                                                    // and mVan2 "FDK".
                                                    if (!fdk) {
                                                        OrdInfoActivity.this.callHtIsp(mPaymentType, mOrd.PRICE, cdStoreRes);
                                                    } else {
                                                        OrdInfoActivity.this.callSwipe(mPaymentType, mOrd.PRICE, cdStoreRes);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                default:
                                    break;
                            }
                        }
                        break;
                    }
                    case 53: {
                        // card store info, version 3
                        nrCdStoreInfo3 storeInfo = (nrCdStoreInfo3) data;
                        boolean hasKeyinPay = "키인결제".equals(storeInfo.mSwipeMember);
                        // For a cancel, the server's total replaces the order price, but only when
                        // it is above 0. This changes mOrd.PRICE for every later use on this
                        // screen.
                        if ("2".equals(mPaymentType) && storeInfo.mTotal > 0) {
                            mOrd.PRICE = storeInfo.mTotal;
                        }
                        // Checked before the key-in test, so a BIZPAY-paid cancel always takes the
                        // version-3 path, even for key-in members.
                        if ( "BIZPAY".equals(storeInfo.mPayedVan) && "2".equals(mPaymentType)) {
                            callIcIsp3(mPaymentType, mOrd.PRICE, storeInfo);
                        } else {
                            if (hasKeyinPay && "2".equals(mPaymentType)) {
                                AlertDialog.Builder bld = new AlertDialog.Builder(OrdInfoActivity.this);
                                bld.setMessage("고객카드 없이 바로 승인취소 할수 있습니다. 취소하시겠습니까 ?").setTitle("승인취소");
                                bld.setPositiveButton("승인취소", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        nnPpayCancel ppReq = new nnPpayCancel(mOrd.nSEQ);
                                        Global.Service.sendToService(ppReq);
                                    }
                                }).setNegativeButton("닫기", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).show();
                            } else {
                                boolean isKicc = "JTNET".equals(storeInfo.mVan) || "KICC".equals(storeInfo.mVan) || "Smartro".equals(storeInfo.mVan) || "BIZPAY".equals(storeInfo.mVan);
                                boolean isSiaisp = isKicc;
                                if (isSiaisp) {
                                    // toVer1 converts the reply, so the same reader calls serve
                                    // both store-info versions.
                                    OrdInfoActivity.this.callIcIsp(mPaymentType, mOrd.PRICE, storeInfo.toVer1());
                                } else {
                                    OrdInfoActivity.this.callHtIsp(mPaymentType, mOrd.PRICE, storeInfo.toVer1());
                                }
                            }
                        }
                        break;
                    }
                    case 48: {
                        // receipt result
                        nrReceipt rcptRes = (nrReceipt) data;
                        // A null or empty item list is reported as "no card payment info" instead
                        // of opening the receipt.
                        if (rcptRes.mItems != null && rcptRes.mItems.size() > 0) {
                            showReceipt(rcptRes);
                        } else {
                            Toast.makeText(OrdInfoActivity.this, "카드결제 정보가 없습니다.", 0).show();
                        }
                        break;
                    }
                    case 57:
                        checkCashProcButton();
                        break;
                    case 58: {
                        // cash deposit/withdrawal result
                        nrCashProc cpRes = (nrCashProc) data;
                        if (cpRes.mSuc) {
                            OrdInfoActivity.this.showMsg("캐쉬입출금", "캐쉬 입출금처리를 완료했습니다.");
                        } else {
                            OrdInfoActivity.this.showMsg("캐쉬입출금", cpRes.mMsg);
                        }

                        // Runs after both success and failure, so the cash state is refreshed
                        // either way.
                        updateCashProc();
                        break;
                    }
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // The thread is interrupted before the activity is torn down.
        if (mPwThrd != null) {
            try {
                mPwThrd.interrupt();
            } catch (Exception e) {
                Log.e("OrdInfoActivity", "", e);
            }
        }

        super.onDestroy();
        INST = null;
        // Sends "no longer viewing" only for order dialogs in SeeMode, and only when no assignment
        // was requested. mOrd must be set for this to run.
        if (!mRequestAssign && Global.CrCfg.SeeMode && mHow == dlgType.order) {
            nnSee seeReq = new nnSee(mOrd.nSEQ, false);
            Global.Service.sendToService(seeReq);
        }
    }

    /**
     * One ProgressDialog is reused across calls. A null msg shows the default "processing" text.
     */
    public void waitMsg(final String msg) {
        if (mWait == null) {
            mWait = new ProgressDialog(this);
        }

        this.runOnUiThread(new Runnable() {
            @Override
            public synchronized void run() {
                mWait.setProgressStyle(0);// ProgressDialog.STYLE_SPINNER
                mWait.setMessage(msg != null ? msg : "처리중입니다.");
                mWait.show();
            }
        });
    }

    private void stopWait() {
        if (mWait != null) {
            // cancel keeps the dialog object, so a later waitMsg can show it again.
            mWait.cancel();
        }
    }

    private String mPaymentType;

    /**
     * string must not be null, because length() is called outside the try. Examples: "1234567"
     * gives "1,234,567". "1234.5" gives "1,234.50". "0" with allowStringZero gives "". Input that
     * does not parse, such as a value too large for a long, is returned unchanged.
     */
    private String makeStringWithComma(String string, boolean allowStringZero) {
        if (string.length() == 0) {
            return new String();
        }
        try {
            if (string.indexOf(".") >= 0) {
                double value = Double.parseDouble(string);
                if (allowStringZero && value == 0) {
                    return "";
                }
                DecimalFormat myFormatter = new DecimalFormat("###,##0.00");
                return myFormatter.format(value);
            } else {
                long value = Long.parseLong(string);
                if (allowStringZero && value == 0) {
                    return "";
                }
                DecimalFormat myFormatter = new DecimalFormat("###,###");
                return myFormatter.format(value);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return string;
        }
    }

    /**
     * Checks whether the explicit StartUp component resolves, and treats any exception as "not
     * installed". The install prompt is only shown, so this returns false at once without waiting
     * for the user's answer.
     */
    private boolean checkSwipeApp() {
        boolean app_installed;

        try {
            Intent intent = new Intent();
            intent.setClassName("kr.co.linkapp.swipemobileisp", "kr.co.linkapp.swipemobileisp.StartUp");

            List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            app_installed = (list.size() > 0) ? true : false;
        } catch (Exception e) {
            app_installed = false;
            logUtil.w(e);
            Log.e("OrdInfoActivity", "", e);
        }

        if (!app_installed) {

            AlertDialog.Builder bld = new AlertDialog.Builder(this);

            bld.setCancelable(true).setIcon(Global.AppIcon).setTitle("카드리더기 어플 설치").setMessage("카드리더기 어플이 설치되어 있지 않습니다. 지금 설치하시겠습니까 ?");

            bld.setPositiveButton("예", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dlg, int id) {

                    OrdInfoActivity.this.openSwipeAppStore();
                }
            }).setNegativeButton("아니요", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dlg, int id) {

                    dlg.cancel();
                }
            }).setNeutralButton("설치검색어 복사", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Copies the search phrase so the user can paste it into the store search by
                    // hand.
                    setClipData("install text", "swipe isp s1");
                }
            });

            Dialog dlg = bld.create();
            dlg.show();
        }

        return app_installed;
    }

    /**
     * Tries the market: scheme first and falls back to the web page. If both fail, nothing is
     * reported to the user.
     */
    private void openSwipeAppStore() {
        String appPackageName = "kr.co.linkapp.swipemobileisp";

        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (android.content.ActivityNotFoundException anfe) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
            } catch (Exception e) {
            }
        }
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    private void setClipData(String context, String text) {
        try {
            // Before Honeycomb, only the old text-only ClipboardManager exists. From Honeycomb on,
            // ClipData is used, with context as its label.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

                clipboard.setText(text);
            } else {
                android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

                ClipData clip_data = ClipData.newPlainText(context, text);

                clipboard.setPrimaryClip(clip_data);
            }
        } catch (Exception e) {
            logUtil.w(e);
            Log.e("OrdInfoActivity", "", e);
        }
    }

    private void sendMsg2Store() {
        Intent i = new Intent(this, CrChatActivity.class);

        i.putExtra("STORE", mOrd.FROM);
        i.putExtra("TO", mOrd.TO);
        i.putExtra("ORD", mOrd.nSEQ);

        // Request code 900 separates a return from chat from PapActivity's code 0.
        startActivityForResult(i, 900);
    }

    private void parseAnyCardResult(Intent i) {
        Bundle b = i.getExtras();
        if (b != null) {
            b.getString("매입사명");
            b.getString("승인번호");
            b.getString("발급사명");
        }
    }

    /**
     * di must not be null. Only its lat and lng are passed on.
     */
    public void showMap(daumGeoItem di, String searchAddr) {
        showMap(di.lat, di.lng, null, searchAddr);
    }

}
