/*
 * Runs the authorization check off the UI thread before recording starts. doInBackground requires
 * a non-empty key, builds the URL and fetches it. If the reply contains one of five marker
 * strings, it publishes a message and stops. Otherwise it starts recording. onProgressUpdate logs
 * each message and shows it as a toast on the UI thread.
 */
package com.prinotor.crpexport;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

class StartRequestTask extends AsyncTask {
    final MRReader reader;
	
	StartRequestTask(MRReader reader) {
		super();
		this.reader = reader;
	}
	
	@Override
	protected Object doInBackground(Object... params) {
		// An empty key stops here, before any network call.
		if (MRReader.authKey.length() <= 0) {
			this.publishProgress("인증 설정 후 사용하세요.");
			return null;
		} else {
			String authUrl = this.reader.buildAuthUrl();
			if (authUrl == null || authUrl.length() == 0) {
				this.publishProgress("인증을 확인 할 수 없습니다.");
				return null;
			} else {
				String tmpResult = MRReader.fetchUrl(authUrl);
				try {
					// An empty reply, which is what any fetch failure gives, skips every check and
					// still reaches startRecording.
					if (tmpResult != null && tmpResult.length() > 0) {
						if (tmpResult.contains("[Q[W[0]Q]W]")) {
							this.publishProgress("인증키를 확인할 수 없습니다. 개통 대리점에 확인해주세요.");
							return null;
						} else if (tmpResult.contains("[Q[W[-1]Q]W]")) {
							this.publishProgress("사용이 정지된 인증키입니다. 개통 대리점에 확인해주세요.");
							return null;
						} else if (tmpResult.contains("[Q[W[-2]Q]W]")) {
							this.publishProgress("인증 키를 다른 단말기에서 새로 등록하여 사용 할 수 없습니다. 개통 대리점에 확인해주세요.");
							return null;
						} else if (tmpResult.contains("[Q[W[-3]Q]W]")) {
							this.publishProgress("인증을 확인 할 수 없습니다.");
							return null;
						} else if (tmpResult.contains("[Q[W[-4]Q]W]")) {
							this.publishProgress("인증을 확인 할 수 없습니다. (패키지 이름 확인 불가)");
							return null;
						}
					}
				} catch(Exception ex) {
				}
				// The boolean result is ignored, so a failed recorder start produces no message.
				this.reader.startRecording();
				return null;
			}
		}
	}

	@Override
	protected void onProgressUpdate(Object... values) {
		// Every publishProgress call here passes one String.
		final String msg = (String)values[0];
		Log.e("MRReader", msg);
		Toast.makeText(this.reader.context, msg, Toast.LENGTH_LONG).show();
	}
}
