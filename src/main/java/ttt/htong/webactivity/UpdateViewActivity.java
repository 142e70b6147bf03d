/*
 * Shows an update page for the ID passed in the intent. getView binds a WebView that keeps link
 * navigation inside itself, then loads the "view" page with the encoded ID and this package's
 * version name and code. The second button loads the "l" page with the same parameters, and the
 * close button finishes the activity.
 */
package ttt.htong.webactivity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import java.net.URLEncoder;

import nn.util.logUtil;

import ttt.bestcall.gs.R;
import ttt.htong.gs.Global;

public class UpdateViewActivity extends Activity {

	private WebView mWv;
	private Button 	mBtnClose;
	private Button 	mBtnAll;
	
	private String	mId;
	
	private PackageInfo mPkgInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_view);

		try{

			Intent i  = getIntent();
			if (i != null){
				mId 	= i.getStringExtra("ID");
			}
				
			getView();
			
		}catch (Exception e) {
			logUtil.w(e);
			Log.e("", "", e);
		}
	}

	private void getView() throws Exception{
		mWv	= (WebView)findViewById(R.id.uptv_wv);
		mWv.getSettings().setSupportMultipleWindows(true);
	    mWv.setWebViewClient(new WebViewClient(){
	        // Loads every clicked link in this same WebView rather than handing it to another app.
	        public boolean shouldOverrideUrlLoading(WebView view, String url){
	            view.loadUrl(url);
	            return false;
	        }
	    });
	    
		mBtnClose 	= (Button)findViewById(R.id.uptv_btn_close);
		mBtnAll 	= (Button)findViewById(R.id.uptv_btn_all);
		
		// Looks up this app's own package; its versionName and versionCode go into both URLs.
		mPkgInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		
		mBtnClose.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mBtnAll.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The ID is URL-encoded so that spaces or an & in it cannot split the query.
				String UId		= URLEncoder.encode(mId);
				String url 	= Global.cfgData.wvData.UpdateView + "l?type=G&id=" + UId + 
						"&vername=" + mPkgInfo.versionName + 
						"&vercode=" + mPkgInfo.versionCode;
				mWv.loadUrl(url);
			}
		});

		String UId		= URLEncoder.encode(mId);
		String url 	= Global.cfgData.wvData.UpdateView + "view?type=G&id=" + UId + 
				"&vername=" + mPkgInfo.versionName + 
				"&vercode=" + mPkgInfo.versionCode;
		mWv.loadUrl(url);

	}
}
