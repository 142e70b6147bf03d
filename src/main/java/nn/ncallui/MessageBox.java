/*
 * Builds and shows single-button AlertDialogs: a plain message, a scrolling notice, or a message
 * that closes its activity. Each first asks canShow, and on a null context or a finishing activity
 * it returns null instead of a dialog, so callers must allow for null. showDlg creates and shows
 * the dialog and hands it back, so the caller can dismiss it later.
 */
package nn.ncallui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.ScrollView;
import android.widget.TextView;

import nn.util.logUtil;

/**
 * Message dialogs with one button.
 */
public class MessageBox {

	/**
	 * Shows a message with one button. The button closes the dialog and then calls listener,
	 * when there is one.
	 */
	public static AlertDialog show(Context ctx, String title, String msg, String btn,
			final DialogInterface.OnClickListener listener) {
		if (!canShow(ctx)) return null;
		AlertDialog.Builder bld = new AlertDialog.Builder(ctx);
		if (title != null) bld.setTitle(title);
		bld.setMessage(msg != null ? msg : "");
		bld.setPositiveButton(btn, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The dialog is dismissed before listener runs, so the listener always finds it
				// closed.
				dialog.dismiss();
				if (listener != null) listener.onClick(dialog, which);
			}
		});
		return showDlg(bld);
	}

	/**
	 * Shows a notice: the text scrolls when it is long, and the dialog closes only by its button.
	 */
	public static AlertDialog notice(Context ctx, String title, String msg, String btn,
			final DialogInterface.OnClickListener listener) {
		if (!canShow(ctx)) return null;
		AlertDialog.Builder bld = new AlertDialog.Builder(ctx);
		if (title != null) bld.setTitle(title);

		// Sixteen density-independent pixels turned into pixels; at density 2.0 the padding is 32
		// px.
		int pad = (int) (16 * ctx.getResources().getDisplayMetrics().density);
		TextView txt = new TextView(ctx);
		txt.setText(msg != null ? msg : "");
		// The one-argument setTextSize takes scaled pixels, so 17 follows the user's font size
		// setting.
		txt.setTextSize(17);
		txt.setPadding(pad, pad, pad, pad);
		ScrollView sv = new ScrollView(ctx);
		sv.addView(txt);
		bld.setView(sv);

		bld.setCancelable(false);
		bld.setPositiveButton(btn, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (listener != null) listener.onClick(dialog, which);
			}
		});
		return showDlg(bld);
	}

	/**
	 * Shows a message whose button closes the screen (ctx, when it is an activity); the dialog
	 * can't be cancelled otherwise.
	 */
	public static AlertDialog exitMsg(final Context ctx, String title, String msg, String btn) {
		if (!canShow(ctx)) return null;
		AlertDialog.Builder bld = new AlertDialog.Builder(ctx);
		if (title != null) bld.setTitle(title);
		bld.setMessage(msg != null ? msg : "");
		bld.setCancelable(false);
		bld.setPositiveButton(btn, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Only an Activity can be finished; for any other context the button just closes
				// the dialog.
				if (ctx instanceof Activity) ((Activity) ctx).finish();
			}
		});
		return showDlg(bld);
	}

	/** A dialog needs a live activity; a finished one (or none) only logs. */
	private static boolean canShow(Context ctx) {
		if (ctx == null) {
			logUtil.w("MessageBox: no context");
			return false;
		}
		// Showing a window on a finishing activity can fail, so that case only logs.
		if (ctx instanceof Activity && ((Activity) ctx).isFinishing()) {
			logUtil.w("MessageBox: activity is finishing");
			return false;
		}
		return true;
	}

	private static AlertDialog showDlg(AlertDialog.Builder bld) {
		AlertDialog dlg = bld.create();
		// show must run on the UI thread, so every method here must be called from it.
		dlg.show();
		return dlg;
	}
}
