/*
 * Shows the page at the URL passed in the "URL" intent extra in a WebView, and closes when the OK
 * button is pressed or when no URL was given.
 */
package ttt.htong.gs;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import nn.util.logUtil;

import ttt.bestcall.gs.R;

public class PapReceiptActivity extends Activity{

	private WebView mWvReceipt = null;
	private Button mBtnOk = null;
	private String mUrl = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_papreceipt);

		// Setup failures are logged to both loggers, and the activity is not finished because of
		// them.
		try
		{
			mUrl = getIntent().getStringExtra("URL");
			getView();
		}
		catch(Exception e)
		{
			logUtil.w(e);
			Log.e("", "", e);
		}
	}
	
	private void getView() throws Exception{
		mWvReceipt = (WebView)findViewById(R.id.wvPapReceipt);
		mBtnOk = (Button)findViewById(R.id.paprcpt_ok);
		
		if(mUrl != null && mUrl.length() > 0 )
			mWvReceipt.loadUrl(mUrl);
		else finish();
		
		mBtnOk.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
}
