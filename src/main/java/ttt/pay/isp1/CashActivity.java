/*
 * Runs a screen that issues or cancels a cash receipt for an amount and a receipt number that is
 * typed in or read from a swiped card. onCreate reads the request from intent extras, builds a
 * JtnVan request object, wires the views and starts a ReaderHelper whose callback fills the number
 * field, then loads the store record from the local database. A submit button checks the inputs,
 * shows a wait dialog and calls requestCash or cancelCash. Their callback sends a successful
 * response through srvData, then on the UI thread stores it locally, sets the activity result and
 * opens ReceiptActivity. When the receipt screen returns, this screen finishes and hands that
 * result to its caller.
 */
package ttt.pay.isp1;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import nn.util.logUtil;

import ttt.bestcall.gs.R;
import ttt.htong.gs.Global;
import ttt.pay.isp2.GlobalPay;
import ttt.pay.isp2.JtnVan;
import ttt.pay.util.cmUtil;
import ttt.pay.van.authBase;
import ttt.pay.van.authDone;
import ttt.pay.van.authStep;
import ttt.pay.van.cashCancelReason;
import ttt.pay.van.cashType;
import ttt.pay.van.cashTypeHelper;
import ttt.pay.van.inputType;
import ttt.pay.van.requestType;
import ttt.pay.van.requestTypeHelper;
import ttt.pay.van.udDbAuth;
import ttt.pay.van.vanFrInfo;
import ttt.pay.van.vanResponse;
import ttt.pay.van.vanType;
import ttt.pay.van.vanTypeHelper;

public class CashActivity extends Activity {

    /**
     * Request code used when starting ReceiptActivity; onActivityResult finishes this screen when
     * a result arrives under it, whatever the result code.
     */
    private static final int CASHATV_RECEIPT = 200;
    /**
     * Result code set by the to-BC button with no data intent; public so the caller can compare it
     * with the code it receives.
     */
    public static final int RC_TOBC = 778;

    private TextView mTxtStoreName = null;
    private EditText mCashNo;
    private Button mBtnReq;
    private EditText mReqMoney;
    private RadioButton mRdPersonal;
    private RadioButton mRdCompany;
    /**
     * Groups the two issue purpose buttons so the listener set in getView keeps at most one of
     * them checked.
     */
    private RadioButton mRdPub[] = null;

    private Button mBtnCancel;
    private EditText mCancelMoney;
    private RadioButton mRdTrade;
    private RadioButton mRdMistake;
    private RadioButton mRdEtc;
    /**
     * The array order only sets the loop order of the exclusive listener; getReason checks each
     * button by its own field.
     */
    private RadioButton mRdReason[] = null;
    private RadioButton mRdPersonalCancel;
    private RadioButton mRdCompanyCancel;
    private RadioButton mRdPubCancel[] = null;

    private Button mBtnClose = null;
    private Button mBtnToBc = null;

    private requestType mReqType = requestType.none;
    private vanType mVanType = vanType.none;
    private authBase mReq = null;
    /**
     * How the number in mCashNo was entered: none until the field changes, keyin after any change,
     * card after a swipe. It is passed with each request and decides how getDisplayNo formats the
     * number.
     */
    private inputType mInput = inputType.none;
    private String mTransKey = null;
    private String mCatId = null;
    private String mBizId = null;

    private String mCmt1 = null;
    private String mCmt2 = null;
    private String mOrgAuthNo = null;
    private String mOrgAuthDate = null;
    private int mTotal = 0;
    private cashType mCashPub = cashType.none;

    private vanFrInfo mFrInfo = null;

    /**
     * Key returned by addRecv, needed to remove this screen's card receiver in onDestroy.
     */
    private int mRecvKey = 0;
    // the reader helper this screen made; a newer screen may have replaced it in GlobalPay.RH
    private ReaderHelper mRH = null;
    /**
     * Written on the thread running the authDone callback before the UI runnable is posted, then
     * read by that runnable to decide whether to mark the stored record as registered.
     */
    private boolean mRegSrv = false;
    /**
     * Null when no wait dialog is showing, so stopWait can be called when none is open.
     */
    private ProgressDialog mWaitDlg = null;

    /**
     * Raw track data from the last swipe; the requests here send the number taken from the text
     * field.
     */
    private String mTrack2;
    private String mCardNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_cash);
        try {
            // read request parameters
            Intent i = getIntent();
            // Extras missing from the intent come back as null strings, and TOTAL defaults to 0,
            // which leaves the amount field blank.
            mVanType = vanTypeHelper.fromDb(i.getStringExtra("VAN"));
            mTransKey = i.getStringExtra("TRKEY");
            mCatId = i.getStringExtra("CATID");
            mBizId = i.getStringExtra("BIZID");
            mCmt1 = i.getStringExtra("CMT1");
            mCmt2 = i.getStringExtra("CMT2");
            mOrgAuthNo = i.getStringExtra("AUTHNO");
            mOrgAuthDate = i.getStringExtra("AUTHDATE");
            mReqType = requestTypeHelper.fromDb(i.getStringExtra("REQ"));
            mTotal = i.getIntExtra("TOTAL", 0);
            mCashPub = cashTypeHelper.fromDb(i.getStringExtra("PUB"));

            // createVanReq runs before getView because it needs only the connectivity check, not
            // the views.
            createVanReq();
            // getView must run before the receiver is added, so that mCashNo exists and its key-in
            // watcher is attached when the first swipe arrives.
            getView();

            // start the reader of the options, as the card screens do, and register recv for card reading
            GlobalPay.mReaderType = Global.pref.Reader;
            // Keeping the helper in both GlobalPay.RH and mRH lets onDestroy close the helper this
            // screen made even after another screen has replaced the shared one.
            GlobalPay.RH = mRH = new ReaderHelper(CashActivity.this, null, true);
            GlobalPay.RH.start();
            mRecvKey = GlobalPay.RH.addRecv(new rhMsrRecv() {
                @Override
                public void onRecv(String track2, String cardNo) {
                    if( mCashNo != null) {
                        mTrack2  = track2;
                        mCardNo = cardNo;
                        // setText fires the key-in TextWatcher synchronously, so mInput has to be
                        // set to card after it; swapping these two lines would leave a swiped
                        // number marked as typed.
                        mCashNo.setText(mCardNo);
                        mInput = inputType.card;
                    }

                }
            });

            // load store info
            downloadStore();
        } catch (Exception e) {
            // Any failure during setup is only logged, so the screen stays open with whatever was
            // initialised before the exception.
            Log.e("", "", e);
            logUtil.w(e);
        }
    }

    @Override
    public void onDestroy() {
        // Remove the card receiver so swipes stop reaching this activity after it is destroyed;
        // a newer screen's reader is left to it.
        mRH.removeRecv(mRecvKey);
        mRH.close();

        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the receipt request code acts; the RESULT_OK and response XML stored by
        // saveReturnData before the receipt opened become this screen's result when it finishes
        // here.
        switch (requestCode) {
            case CASHATV_RECEIPT:
                // close to previous
                finish();

                break;
            default:
                break;

        }
    }

    private void getView() throws Exception {
        ViewGroup reqLayer = (ViewGroup) findViewById(R.id.cashReqLayer);
        ViewGroup cancelLayer = (ViewGroup) findViewById(R.id.cashCancelLayer);

        // reg context
        mCashNo = (EditText)findViewById(R.id.cash_no);
        mBtnReq = (Button)findViewById(R.id.cash_btn_req);
        mReqMoney = (EditText)findViewById(R.id.cash_reqmoney);
        mRdPersonal = (RadioButton)findViewById(R.id.cash_personal);
        mRdCompany = (RadioButton)findViewById(R.id.cash_company);
        mRdPub = new RadioButton[] {mRdPersonal, mRdCompany};

        // cancel context
        mBtnCancel = (Button)findViewById(R.id.cash_btn_cancel);
        mCancelMoney = (EditText)findViewById(R.id.cash_cancelmoney);
        mRdTrade = (RadioButton)findViewById(R.id.cash_reason_trade);
        mRdMistake = (RadioButton)findViewById(R.id.cash_reason_mistake);
        mRdEtc = (RadioButton)findViewById(R.id.cash_reason_etc);
        mRdReason = new RadioButton[] { mRdMistake, mRdTrade, mRdEtc };
        mRdPersonalCancel = (RadioButton)findViewById(R.id.cash_personalcancel);
        mRdCompanyCancel = (RadioButton)findViewById(R.id.cash_companycancel);
        mRdPubCancel = new RadioButton[] {mRdPersonalCancel, mRdCompanyCancel};

        // common context
        mTxtStoreName = (TextView)findViewById(R.id.cash_txt_store);

        // button contxt
        mBtnClose = (Button)findViewById(R.id.cash_btn_close);
        mBtnToBc = (Button)findViewById(R.id.cash_btn_tobc);

        // init exclusive check box
        for (RadioButton r : mRdPub) {
            // Checking one button unchecks the others in its group; unchecking fires the listener
            // with isChecked false, which does nothing, so the nested setChecked calls do not
            // loop.
            r.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        for (RadioButton r : mRdPub) {
                            if (!buttonView.equals(r)) {
                                r.setChecked(false);
                            }
                        }
                    }
                }
            } );
        }

        // Same exclusive handling for the three cancel reasons.
        for (RadioButton r : mRdReason) {
            r.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        for (RadioButton r : mRdReason) {
                            if (!buttonView.equals(r)) {
                                r.setChecked(false);
                            }
                        }
                    }
                }
            } );
        }

        // Same exclusive handling for the purpose buttons on the cancel layer.
        for (RadioButton r : mRdPubCancel) {
            r.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        for (RadioButton r : mRdPubCancel) {
                            if (!buttonView.equals(r)) {
                                r.setChecked(false);
                            }
                        }
                    }
                }
            } );
        }

        // presettings
        switch(mReqType) {
            // A cancel request hides the issue layer and shows the original total negated, so
            // TOTAL 5000 shows as "-5000"; getMoney later reads it through cmUtil.toAbsInt.
            case cashCancel:
                reqLayer.setVisibility(View.GONE);
                if (mTotal > 0) {
                    mCancelMoney.setText(mTotal == 0 ? "" : "-" + mTotal);
                }
                break;
            // Any other request type is treated as an issue: the cancel layer is hidden, TOTAL
            // 5000 shows as "5000" and 0 leaves the field blank.
            default:
                cancelLayer.setVisibility(View.GONE);
                mReqMoney.setText(mTotal == 0 ? "" : String.valueOf(mTotal));
        }

        // The PUB extra presets only the cancel layer's purpose buttons: company checks the
        // company button, and anything else, a missing value included, checks personal.
        switch(mCashPub) {
            case company:
                mRdCompanyCancel.setChecked(true);
                break;
            default:
                mRdPersonalCancel.setChecked(true);
        }


        // Any change to the number field, by typing or by setText, marks the input as key-in.
        mCashNo.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }


            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }


            @Override
            public void afterTextChanged(Editable s) {
                mInput = inputType.keyin;
            }
        });


        mBtnReq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // reg cash
                String cashNo = cmUtil.onlyCardNo(mCashNo.getText().toString());
                // A null from cmUtil.onlyCardNo means no usable number; checks run in the order
                // number, purpose, amount, and the first failure shows a toast and returns before
                // anything is sent.
                if (cashNo == null) {
                    Toast.makeText(CashActivity.this, "현금영수증 번호를 입력하거나 현금영수증 카드를 그어 주세요", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (getCashType() == cashType.none) {
                    Toast.makeText(CashActivity.this, "발급용도를 선택해 주세요", Toast.LENGTH_SHORT).show();
                    return;
                }

                final int money = getMoney();
                // An amount of 0 is refused here, so a request always carries a nonzero amount.
                if (money == 0) {
                    Toast.makeText(CashActivity.this, "금액을 입력해 주세요", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The dialog is not cancelable and waitMsg disables both submit buttons, so a
                // second request cannot start until stopWait runs in the callback.
                waitMsg("현금영수증 요청중입니다.", false);
                // The transaction key, business id, cat id and both comments come unchanged from
                // the launching intent; the display number comes from getDisplayNo.
                mReq.requestCash(getCashType(), mInput, mTransKey, mBizId, mCatId, money, cashNo, getDisplayNo()
                        , mCmt1, mCmt2, new authDone() {
                            @Override
                            public void onDone(authStep step, final vanResponse vr) {
                                // send to jtn srv
                                mRegSrv = false;
                                if (vr != null) {
                                    vr.mIsName = "현금결제";
                                    // Only successful responses are sent, and the send runs on the
                                    // callback's thread before the UI work is posted, so mRegSrv
                                    // is set when the runnable reads it.
                                    if (vr.mSuc)
                                        mRegSrv = srvData.sendToSrv(vr, mFrInfo);
                                }

                                // Dialogs, views and the local database are touched only inside
                                // this runnable on the UI thread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Re-enables both submit buttons whatever the outcome, so
                                        // the user can retry after a failure.
                                        stopWait(true);
                                        if (vr != null) {
                                            Log.d("", vr.toString());
                                            try {
                                                if (vr.mSuc) {
                                                    // copy to intent context
                                                    saveReturnData(vr);
                                                    // save to local db
                                                    udDbAuth db = GlobalPay.Db.getDb(CashActivity.this);
                                                    // insert returns the sequence of the stored record;
                                                    // the record is kept even when the send failed, and
                                                    // regDone marks it only when the send returned true.
                                                    int seq = db.insert(vr, mFrInfo);
                                                    if (mRegSrv)
                                                        db.regDone(seq);
                                                    db.close();

                                                    // call reciept activity
                                                    showReceipt(seq);
                                                } else {
                                                    alertAuthMsg("현금영수증 발급실패", vr.getMsg(), false);
                                                }
                                            } catch (Exception e) {
                                                // A failure while storing the record or opening the
                                                // receipt is only logged; the wait dialog is already
                                                // gone and the buttons are enabled again.
                                                logUtil.w(e);
                                            }
                                        } else {
                                            Log.d("", "no result");
                                            alertAuthMsg("현금영수증 발급실패", "현금영수증 발급을 실패했습니다.", false);
                                        }
                                    }
                                });

                            }
                        }
                );

            }
        });

        mBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel cash
                String cashNo = cmUtil.onlyCardNo(mCashNo.getText().toString());
                // Same checks as the issue path, with the cancel reason in place of the purpose.
                if (cashNo == null) {
                    Toast.makeText(CashActivity.this, "현금영수증 번호를 입력하거나 현금영수증 카드를 그어 주세요", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (getReason() == cashCancelReason.none) {
                    Toast.makeText(CashActivity.this, "취소사유를 선택해 주세요", Toast.LENGTH_SHORT).show();
                    return;
                }

                final int money = getMoney();
                if (money == 0) {
                    Toast.makeText(CashActivity.this, "금액을 입력해 주세요", Toast.LENGTH_SHORT).show();
                    return;
                }

                waitMsg("현금영수증 취소를 요청중입니다.", false);
                // The original approval date from the intent is converted by cmUtil.getVanAuthDate
                // and sent with the original approval number.
                String orgDate = cmUtil.getVanAuthDate(mOrgAuthDate);
                // The purpose passed is mCashPub from the intent, the value that preset the cancel
                // radio buttons.
                mReq.cancelCash(mCashPub, mInput, getReason(), mTransKey, mBizId, mCatId, money, cashNo, mOrgAuthNo, orgDate, getDisplayNo()
                        , mCmt1, mCmt2, new authDone() {
                            @Override
                            public void onDone(authStep step, final vanResponse vr) {

                                // send to jtn srv
                                mRegSrv = false;
                                if (vr != null) {
                                    vr.mIsName = "현금결제";
                                    if (vr.mSuc)
                                        mRegSrv = srvData.sendToSrv(vr, mFrInfo);
                                }

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        stopWait(true);
                                        if (vr != null) {
                                            Log.d("", vr.toString());
                                            try {
                                                if (vr.mSuc) {
                                                    // copy to intent context
                                                    saveReturnData(vr);
                                                    // save to local db
                                                    udDbAuth db = GlobalPay.Db.getDb(CashActivity.this);
                                                    int seq = db.insert(vr, mFrInfo);
                                                    if (mRegSrv)
                                                        db.regDone(seq);
                                                    db.close();

                                                    // call reciept activity
                                                    showReceipt(seq);
                                                } else {
                                                    alertAuthMsg("현금영수증 발급취소 실패", vr.getMsg(), false);
                                                }
                                            } catch (Exception e) {
                                                logUtil.w(e);
                                            }
                                        } else {
                                            alertAuthMsg("현금영수증 발급취소 실패", "현금영수증 발급취소를 실패했습니다.", false);
                                        }
                                    }
                                });

                            }
                        }
                );

            }
        });



        mBtnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing sets no result here, so the caller receives whatever setResult last
                // stored, by default RESULT_CANCELED.
                finish();
            }
        });

        mBtnToBc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any earlier result is replaced by RC_TOBC with no data, letting the caller tell
                // this exit apart from a completed receipt.
                setResult(RC_TOBC);
                finish();
            }
        });
    }



    /**
     *  create van request object
     * @throws Exception
     */
    private void createVanReq() throws Exception {

        switch(mVanType) {
            default:
                break;
        }

        // The device id and the network type from isCheckConnect, 0 to 3, are read once here when
        // the request object is built.
        mReq = new JtnVan(Global.util.getDeviceUniqueId(CashActivity.this), isCheckConnect());
    }

    private cashType getCashType() {
        // Personal is tested first, though the exclusive listeners keep at most one checked; none
        // means neither button is checked.
        return mRdPersonal.isChecked() ? cashType.personal : mRdCompany.isChecked() ? cashType.company : cashType.none;
    }

    private int getMoney() {
        int money = 0;
        // The amount comes from the field of the visible layer, the cancel field for cashCancel
        // and the issue field otherwise, both read through cmUtil.toAbsInt.
        switch(mReqType) {
            case cashCancel:
                money = cmUtil.toAbsInt(mCancelMoney.getText().toString());
                break;
            default:
                money = cmUtil.toAbsInt(mReqMoney.getText().toString());
        }

        return money;
    }

    private String getDisplayNo() {
        String o = null;
        // keyin sends the field text as typed; card formats the trimmed text with
        // cmUtil.cardDisplayNo, or gives null when the field is empty; any other input type, none
        // included, leaves null.
        switch(mInput) {
            case keyin:
                o = mCashNo.getText().toString();
                break;
            case card:
                o = mCashNo.getText().toString();
                if (o != null && o.length() > 0)
                    o = cmUtil.cardDisplayNo(o.trim());
                else
                    o = null;
                break;
        }

        return o;
    }


    private cashCancelReason getReason() {
        // Checked in the order mistake, trade, etc; none when no reason is selected.
        return mRdMistake.isChecked() ? cashCancelReason.mistake
                : mRdTrade.isChecked() ? cashCancelReason.tradeCancel
                : mRdEtc.isChecked() ? cashCancelReason.etc
                : cashCancelReason.none;

    }

    /**
     *  get store infomation
     */
    private void downloadStore() {

        try {
            // Looks up the store record by mBizId and mCatId from the intent; mFrInfo is later
            // passed to both the server send and the local insert.
            udDbAuth d = GlobalPay.Db.getDb(CashActivity.this);
            vanFrInfo bizInfo = d.getBizById(mBizId, mCatId);
            d.close();

            mFrInfo = bizInfo;
        } catch (Exception e) {
            // No wait dialog is open at this point, so stopWait(false) only clears one if present
            // and leaves the buttons alone; the true flag closes the screen once the alert is
            // confirmed.
            stopWait(false);
            alertAuthMsg("가맹점 정보확인", "가맹점 정보확인을 실패했습니다.", true);
            return;
        }

    }

    private void saveReturnData(vanResponse vr) {
        Intent i = new Intent();
        if (vr != null && i != null) {
            // The response is serialised with toXml under DATA; the caller gets it only when this
            // activity finishes, after the receipt screen returns.
            i.putExtra("DATA", vr.toXml());
            setResult(Activity.RESULT_OK, i);
        }
    }

    private void alertAuthMsg(String title, String msg, final boolean finish) {
        AlertDialog.Builder bld = new AlertDialog.Builder(CashActivity.this);
        bld.setTitle(title);
        bld.setMessage(msg);
        bld.setIcon(Global.AppIcon);
        bld.setPositiveButton("확인", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // true closes the whole screen after the user confirms; the request failure paths
                // pass false so the user can retry on the same screen.
                if (finish)
                    finish();
            }
        });

        bld.show();
    }


    /**
     *  show wait dialog and disable the submit buttons
     * @param msg
     * @param cancelable
     */
    private void waitMsg(String msg, boolean cancelable) {
        try {
            // Each call builds a new dialog and overwrites the reference; if showing it fails, the
            // error is only logged.
            mWaitDlg = new ProgressDialog(CashActivity.this);
            mWaitDlg.setMessage(msg);
            mWaitDlg.setIndeterminate(true);
            mWaitDlg.setCancelable(cancelable);
            mWaitDlg.show();
            mBtnReq.setEnabled(false);
            mBtnCancel.setEnabled(false);

        } catch (Exception e) {
            Log.e("", "", e);
        }
    }

    private void stopWait(boolean submitEnable) {
        if (mWaitDlg != null) {
            mWaitDlg.dismiss();
            mWaitDlg = null;
        }

        // false leaves the buttons as they are, as in downloadStore where no request was in
        // flight.
        if (submitEnable) {
            mBtnReq.setEnabled(true);
            mBtnCancel.setEnabled(true);
        }
    }

    private void updateUi() {
        if (mFrInfo != null) {
            mTxtStoreName.setText(mFrInfo.mName);
        }

    }

    private void showReceipt(int authSeq) throws Exception {
        Intent i = new Intent(this, ReceiptActivity.class);
        // The local record sequence from insert lets ReceiptActivity find the stored approval; its
        // return reaches onActivityResult, which finishes this screen.
        i.putExtra("AUTHSEQ", authSeq);
        startActivityForResult(i, CASHATV_RECEIPT);
    }

    public int isCheckConnect(){
        Log.d("isCheckConnect","통신연결체크");
        int network_type = 0; // 0 :  no network, 1 : wifi, 2 : mobile, 3 : lte
        ConnectivityManager connectivity = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);

        // Each type is queried separately and tested in the order Wi-Fi, mobile, WiMAX, so with
        // Wi-Fi and mobile both connected the result is 1.
        NetworkInfo mobile = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo lte_4g = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);

        boolean blte_4g= false;
        // getNetworkInfo returns null for a type the device does not support (WiMAX, or mobile on
        // a Wi-Fi-only tablet), so that type is treated as disconnected then.
        if(lte_4g != null)
            blte_4g= lte_4g.isConnected();

        if (wifi != null && wifi.isConnected()) {

            network_type = 1;

        } else if (mobile != null && mobile.isConnected()) {
            network_type = 2;

        } else if(blte_4g){
            network_type = 3;

        } else {
            // With nothing connected a toast is shown and 0 is returned; createVanReq passes that
            // 0 on without stopping.
            String service = "네트워크가 연결되지 않았습니다. ";
            Toast.makeText(this, service,Toast.LENGTH_SHORT).show();
        }

        return network_type;
    }
}
