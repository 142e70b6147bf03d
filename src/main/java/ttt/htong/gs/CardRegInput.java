/*
 * Collects nine text fields from a registration form and hands them back to the calling activity
 * when OK is pressed. onCreate inflates the layout and then binds the views. If binding fails, the
 * error is only logged and the screen stays up without an OK handler.
 */
package ttt.htong.gs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import nn.util.logUtil;

import ttt.bestcall.gs.R;

public class CardRegInput extends Activity {

	private EditText mBizId;
	private EditText mName;
	private EditText mCeo;
	private EditText mBirth;
	private EditText mAddr;
	private EditText mBizCat;
	private EditText mBizDetail;
	private EditText mTel;
	private EditText mHp;
	private Button mOk;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_card_reg_input);
		try {
			getView();
		}
		catch(Exception ex) {
			logUtil.w(ex);
			Log.e("", "", ex);
		}
	}

	/**
	 * Must run after setContentView, because findViewById looks up these ids in that layout.
	 */
	private void getView() throws Exception {
		mBizId = (EditText) findViewById(R.id.cardinput_bizid);
		mName = (EditText) findViewById(R.id.cardinput_name);
		mCeo = (EditText) findViewById(R.id.cardinput_ceo);
		mBirth = (EditText) findViewById(R.id.cardinput_birthday);
		mAddr = (EditText) findViewById(R.id.cardinput_addr);
		mBizCat = (EditText) findViewById(R.id.cardinput_bizcat);
		mBizDetail = (EditText) findViewById(R.id.cardinput_bizdetail);
		mTel = (EditText) findViewById(R.id.cardinput_tel);
		mHp = (EditText) findViewById(R.id.cardinput_hp);
		mOk = (Button) findViewById(R.id.cardinput_ok);
		mOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Reuses the launching intent as the result, so any extras it already carried
				// travel back together with the new ones.
				Intent i = getIntent();
				// Values are taken exactly as typed, with no checks, so an empty field comes back
				// as an empty string.
				String bizId = mBizId.getText().toString();
				String name = mName.getText().toString();
				String ceo = mCeo.getText().toString();
				String birthDay = mBirth.getText().toString();
				String addr = mAddr.getText().toString();
				String bizCat = mBizCat.getText().toString();
				String bizDetail = mBizDetail.getText().toString();
				String tel = mTel.getText().toString();
				String hp = mHp.getText().toString();
				
				// These keys are what the caller reads from the result intent.
				i.putExtra("BIZID", bizId);
				i.putExtra("NAME", name);
				i.putExtra("CEO", ceo);
				i.putExtra("BIRTHDAY", birthDay);
				i.putExtra("ADDR", addr);
				i.putExtra("BIZCAT", bizCat);
				i.putExtra("BIZDETAIL", bizDetail);
				i.putExtra("TEL", tel);
				i.putExtra("HP", hp);
				
				// RESULT_OK followed by finish() delivers this intent to the caller's
				// onActivityResult.
				CardRegInput.this.setResult(RESULT_OK, i);
				CardRegInput.this.finish();
			}
		});
	}	
}
