/*
 * Screen for writing a chat message about one call, passed as ORD, which shows the conversation in
 * a web view and, when a store message has arrived, pops it up with an alert sound. onCreate reads
 * the intent extras, then getView wires the views, loads saved message history into a spinner and
 * sets the send handler. Sending saves a non-empty trimmed message to the history file, puts it
 * with the call number into the launching intent and returns RES_SUCCESS. The sound player started
 * for store messages is stopped when the popup is dismissed or cancelled and when the activity is
 * destroyed.
 */
package nn.util.custom;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;

import nn.com.crMsgType;
import nn.util.NoticePlayer;

import ttt.bestcall.gs.R;
import ttt.htong.data.msgHistory;
import ttt.htong.gs.Global;

public class CrChatActivity extends Activity {
    /**
     * Result code the caller receives on a successful send; the returned intent then holds MSG and
     * ORD.
     */
    public static final int RES_SUCCESS = 1;
    private EditText mMsg = null;
    private Button mSend = null;
    private Spinner mMsgHistory = null;
    private EditText mStore = null;
    private EditText mTo = null;
    private WebView mWvChat = null;

    private ViewGroup mToLayer = null;
    private ViewGroup mFsLayer = null;
    private EditText mFrMsg = null;
    /**
     * onCreate sets st2cr only for TYPE "2CR" and cr2st for anything else, so none stays only if
     * reading the intent fails first.
     */
    private crMsgType mType = crMsgType.none;

    private String mStMsg = null;
    private msgHistory mSavedMsg = null;
    private ArrayList<String> mMsgData = new ArrayList<String>();
    private String mMsgPath = null;
    private int mOrd = 0;
    private NoticePlayer mPlayer = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cr_chat);
        try {
            Intent data = getIntent();
            // A missing ORD extra gives 0, which is still appended to the chat URL.
            mOrd = data.getIntExtra("ORD", 0);
            String type = data.getStringExtra("TYPE");
            if ("2CR".equals(type)) {
                mType = crMsgType.st2cr;
            } else {
                mType = crMsgType.cr2st;
            }
            mStMsg = data.getStringExtra("STMSG");
            // getView must run before the store and destination fields are set, because it assigns
            // them; if it throws, those fields stay empty and the error is only logged.
            getView();
            mStore.setText(getIntent().getStringExtra("STORE"));
            mTo.setText(getIntent().getStringExtra("TO"));
        } catch (Exception e) {
            Log.e("", "", e);
        }
    }

    private void getView() throws Exception {
        mMsgHistory = (Spinner) findViewById(R.id.crchat_spnMsgHistory);
        mMsg = (EditText) findViewById(R.id.crchat_msg);
        mSend = (Button) findViewById(R.id.crchat_send);
        mStore = (EditText) findViewById(R.id.crchat_store);
        mTo = (EditText) findViewById(R.id.crchat_to);
        mWvChat = (WebView) findViewById(R.id.crchat_wvchat);

        try {
            // Enabling JavaScript has its own try, so a failure there does not stop the page from
            // loading or the rest of the setup.
            mWvChat.getSettings().setJavaScriptEnabled(true);
        } catch (Exception e) {
            Log.e(CrChatActivity.class.getSimpleName(), "", e);
        }
        // Chat page address from configuration, followed by the login query string and the call
        // number as "ord".
        mWvChat.loadUrl(Global.cfgData.wvData.ChatView + "?" + Global.Login.getQueryString("id", "pw", true) + "&" + "ord" + "=" + mOrd);

        mToLayer = (ViewGroup) findViewById(R.id.crchat_tolayer);
        mFsLayer = (ViewGroup) findViewById(R.id.crchat_fslayer);
        mFrMsg = (EditText) findViewById(R.id.crchat_fsmsg);

        // A message to the store hides the store-message layer; a store message fills it, shows
        // the popup and starts the alert sound.
        switch (mType) {
            case cr2st:
                mFsLayer.setVisibility(View.GONE);
                break;
            case st2cr:
                if (mFrMsg != null) {
                    mFrMsg.setText(mStMsg);
                    popupStMsg(mStMsg);
                    mPlayer = new NoticePlayer(CrChatActivity.this,
                            R.raw.stmsg_arrive, 5, true);
                    mPlayer.start();
                }
                break;
            default:
                break;
        }

        // History is kept in the app's private files directory.
        mMsgPath = getFilesDir() + "/chatmsg";
        mSavedMsg = msgHistory.load(mMsgPath);
        if (mSavedMsg != null && mSavedMsg.Msg != null) {
            // The loaded list is used as it is, so the blank inserted at index 0 becomes the
            // spinner's first entry; the initial selection then copies an empty string into the
            // input.
            mMsgData = mSavedMsg.Msg;
            // 빈 항목을 맨 앞에 둠
            mMsgData.add(0, "");
            ArrayAdapter<String> adapt = new ArrayAdapter<String>(this,
                    android.R.layout.simple_spinner_item, mMsgData);
            adapt.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mMsgHistory.setAdapter(adapt);
            // The selection listener is attached only when history was loaded; with no history the
            // spinner gets no adapter.
            mMsgHistory
                    .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent,
                                                   View view, int position, long id) {
                            String msg = parent.getItemAtPosition(position)
                                    .toString();
                            mMsg.setText(msg);
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });

        }

        mSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String msg = mMsg.getText().toString();
                Intent it = getIntent();
                // A message that is empty or only whitespace is refused with a toast, and the
                // screen stays open.
                if (msg != null && msg.trim().length() > 0 && it != null) {
                    // The message is saved before the result is set, so a send also grows the
                    // history even if the caller ignores the result.
                    save(msg.trim());
                    it.putExtra("MSG", msg.trim());
                    it.putExtra("ORD", mOrd);
                    // The starting intent itself is returned, so its original extras go back along
                    // with MSG and ORD.
                    setResult(RES_SUCCESS, getIntent());
                    CrChatActivity.this.finish();
                } else {
                    Toast.makeText(CrChatActivity.this, "메시지를 입력하지 않았습니다", Toast.LENGTH_SHORT).show();
                }

            }

        });
        mMsg.setText("");
    }

    /**
     * Adds a message to the history and writes the file; a message already present returns early
     * without writing, so sending "hi" twice stores it once. Failures are only logged.
     */
    private void save(String msg) {
        try {
            if (mMsgData == null) {
                mMsgData = new ArrayList<String>();
            }
            // Exact string comparison; the caller passes the trimmed text, so "hi" and " hi "
            // count as the same message.
            for (String m : mMsgData) {
                if (m != null && m.equals(msg)) {
                    return;
                }
            }
            mMsgData.add(msg);
            if (mSavedMsg == null) {
                mSavedMsg = new msgHistory();
            }
            mSavedMsg.Msg = mMsgData;
            mSavedMsg.save(mMsgPath);
        } catch (Exception e) {
            Log.e("", "", e);
        }
    }

    /**
     * The dialog is cancelable, so it can be closed with the back key as well as the button;
     * either way the listeners below stop the alert sound.
     */
    private void popupStMsg(String msg) throws Exception {
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setTitle("상점메시지 도착");
        bld.setMessage(msg);

        bld.setCancelable(true);
        bld.setPositiveButton("확인", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        AlertDialog dlg = bld.create();

        dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (mPlayer != null) {
                    mPlayer.stopPlay();
                }
            }

        });

        dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (mPlayer != null) {
                    mPlayer.stopPlay();
                }
            }

        });

        dlg.show();

    }

    @Override
    public void onDestroy() {
        // Stops the sound in case the activity closes while the popup is still showing.
        if (mPlayer != null) {
            mPlayer.stopPlay();
        }

        super.onDestroy();
    }
}
