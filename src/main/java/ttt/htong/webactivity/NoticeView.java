/*
 * Shows a notice page in a WebView with JavaScript turned on. onCreate reads the URL extra, binds
 * the view and then loads the URL with the login query appended. Any failure is only logged, which
 * leaves the screen blank.
 */
package ttt.htong.webactivity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;

import ttt.bestcall.gs.R;
import ttt.htong.gs.Global;

public class NoticeView extends Activity {

	private WebView mWV			= null;
	private String mUrl			= null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice_view);

		try{
			setTitle("\uacf5\uc9c0\ubcf4\uae30");
			mUrl			= getIntent().getStringExtra("URL");
			getView();
			load();
		}catch (Exception e) {
			Log.e("NoticeView", "", e);
		}
	}

	private void getView() throws Exception{
		mWV = (WebView)findViewById(R.id.wv1);

		WebSettings webSettings = mWV.getSettings();
		if (webSettings != null){
			webSettings.setJavaScriptEnabled(true);
		}
	}

	private void load() throws Exception{
		// With no URL extra the WebView stays empty. Otherwise the login query is appended after a
		// '?', so the extra must not already carry its own query.
		if (mUrl != null){
			mWV.loadUrl(mUrl + "?" + Global.Login.getQueryString("id", "pw", true));
		}
	}
}
