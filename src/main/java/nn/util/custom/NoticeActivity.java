/*
 * Reads the notice from intent extras and, when a sound is given, starts a NoticePlayer that also
 * vibrates. The player lives from onCreate until stopSound is called, either by the OK button or
 * by onDestroy, whichever comes first.
 */
package nn.util.custom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import nn.util.NoticePlayer;

import ttt.bestcall.gs.R;

/**
 * Shows one notice handed to it (title and text) with an OK button, ringing the given sound
 * until the notice is closed. Main opens it for a cancelled assignment or a rider change.
 */
public class NoticeActivity extends Activity {
	public static final String EXTRA_TITLE = "TITLE";
	public static final String EXTRA_MSG = "MSG";
	public static final String EXTRA_SOUND = "SOUND";
	public static final String EXTRA_COUNT = "COUNT";

	private TextView mTxt = null;
	private Button mOk = null;
	private NoticePlayer mPlayer = null;

	/**
	 * Opens the notice screen. sound is a raw resource id (0 or less: silent); count is handed to
	 * NoticePlayer as the chat screen does for its store message.
	 */
	public static void create(Context ctx, String title, String msg, int sound, int count) {
		Intent i = new Intent(ctx, NoticeActivity.class);
		i.putExtra(EXTRA_TITLE, title);
		i.putExtra(EXTRA_MSG, msg);
		i.putExtra(EXTRA_SOUND, sound);
		i.putExtra(EXTRA_COUNT, count);
		// Starting an activity from a context that is not an activity, such as a service or the
		// application context, needs FLAG_ACTIVITY_NEW_TASK.
		if (!(ctx instanceof Activity)) {
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		ctx.startActivity(i);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice);
		try {
			Intent data = getIntent();
			String title = data.getStringExtra(EXTRA_TITLE);
			String msg = data.getStringExtra(EXTRA_MSG);
			int sound = data.getIntExtra(EXTRA_SOUND, 0);
			// Without these extras the screen is silent and the count is 1. A count of 0 or less
			// rings until the notice is closed.
			int count = data.getIntExtra(EXTRA_COUNT, 1);

			if (title != null) setTitle(title);

			mTxt = (TextView) findViewById(R.id.ntact_txt);
			mOk = (Button) findViewById(R.id.ntact_ok);
			mTxt.setText(msg != null ? msg : "");
			mOk.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Stops the ringing before finishing, so the sound ends at once rather than at
					// onDestroy.
					stopSound();
					NoticeActivity.this.finish();
				}
			});

			if (sound > 0) {
				mPlayer = new NoticePlayer(this, sound, count, true);
				mPlayer.start();
			}
		} catch (Exception e) {
			// A failure while building the screen is only logged; the activity stays open,
			// possibly without text or sound.
			Log.e("NoticeActivity", "", e);
		}
	}

	private void stopSound() {
		// mPlayer is cleared, so a later call from onDestroy does nothing.
		if (mPlayer != null) {
			mPlayer.stopPlay();
			mPlayer = null;
		}
	}

	@Override
	public void onDestroy() {
		// Covers closing by the back key or by the system, when OK was never pressed.
		stopSound();
		super.onDestroy();
	}
}
