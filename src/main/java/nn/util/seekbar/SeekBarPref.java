/*
 * Keeps two values: mValue, the stored setting, and mEdit, the value being moved in the open
 * dialog. Only a positive close copies mEdit into mValue and persists it. The framework calls
 * onSetInitialValue first, then onCreateDialogView and onBindDialogView each time the dialog
 * opens, and onDialogClosed when it shuts. Values are clamped to min..max only when they go onto
 * the bar, and the summary always shows the stored value with its unit.
 */
package nn.util.seekbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Dialog preference that edits one int setting (sizes, heights, volume, touch and fling values)
 * with a seek bar and stores it as an int, read back with getInt. XML: android:defaultValue,
 * android:max (100 when absent), min (no namespace, 0 when absent), android:dialogMessage and
 * android:text (unit shown after the value).
 */
public class SeekBarPref extends DialogPreference implements SeekBar.OnSeekBarChangeListener {
	private static final String androidns = "http://schemas.android.com/apk/res/android";

	private final Context mCtx;
	private SeekBar mBar;
	private TextView mValueTxt;

	private final String mSuffix;
	private final int mMin;
	private final int mMax;
	private final int mDefault;
	private int mValue;		// stored value
	private int mEdit;		// value in the open dialog

	public SeekBarPref(Context context, AttributeSet attrs) {
		super(context, attrs);
		mCtx = context;
		mSuffix = attrs.getAttributeValue(androidns, "text");
		mMin = intAttr(attrs, null, "min", 0);
		int max = intAttr(attrs, androidns, "max", 100);
		// A max that is not above min becomes min + 1, so the bar always has at least one step;
		// e.g. min 10 and max 5 give max 11.
		mMax = max > mMin ? max : mMin + 1;
		mDefault = intAttr(attrs, androidns, "defaultValue", mMin);
		mValue = mDefault;
	}

	/** An int attribute, whether compiled as an int or kept as text; def when absent or bad. */
	private static int intAttr(AttributeSet attrs, String ns, String name, int def) {
		// Attribute values come back as text and are trimmed before parsing; e.g. " 30 " gives 30
		// and "3.5" gives def.
		String v = attrs.getAttributeValue(ns, name);
		if (v == null)
			return def;
		try {
			return Integer.parseInt(v.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		return a.getInt(index, mDefault);
	}

	@Override
	protected void onSetInitialValue(boolean restore, Object defaultValue) {
		if (restore) {
			// On restore the persisted int wins, and mDefault is used only when nothing was saved.
			mValue = shouldPersist() ? getPersistedInt(mDefault) : mDefault;
		} else {
			// defaultValue is the Integer that onGetDefaultValue returned; anything else falls
			// back to mDefault.
			mValue = defaultValue instanceof Integer ? (Integer) defaultValue : mDefault;
			if (shouldPersist())
				persistInt(mValue);
		}
		updateSummary();
	}

	@Override
	protected View onCreateDialogView() {
		LinearLayout layout = new LinearLayout(mCtx);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(6, 6, 6, 6);

		// DialogPreference shows no message when there is a view, so it goes in here
		CharSequence dlgMsg = getDialogMessage();
		if (dlgMsg != null) {
			TextView msg = new TextView(mCtx);
			msg.setText(dlgMsg);
			layout.addView(msg);
		}

		mValueTxt = new TextView(mCtx);
		mValueTxt.setGravity(Gravity.CENTER_HORIZONTAL);
		mValueTxt.setTextSize(24);
		layout.addView(mValueTxt, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		mBar = new SeekBar(mCtx);
		mBar.setOnSeekBarChangeListener(this);
		layout.addView(mBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		// Rereads the saved value each time the dialog opens, so the dialog starts from the value
		// saved now and not the one read at start.
		if (shouldPersist())
			mValue = getPersistedInt(mDefault);
		return layout;
	}

	@Override
	protected void onBindDialogView(View v) {
		super.onBindDialogView(v);
		// E.g. min 5, max 50 and a stored 70: mEdit becomes 50, the bar max 45 and the progress
		// 45, shown as 50.
		mEdit = clamp(mValue);
		// the bar runs from 0, so it holds value - min
		mBar.setMax(mMax - mMin);
		mBar.setProgress(mEdit - mMin);
		showValue(mEdit);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// The min offset is added back here; the setProgress call in onBindDialogView also lands
		// here, which keeps mEdit in step with the bar.
		mEdit = progress + mMin;
		showValue(mEdit);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		// only OK saves
		if (positiveResult && callChangeListener(mEdit)) {
			// A change listener that returns false vetoes the new value and leaves the stored
			// value and the summary unchanged.
			mValue = mEdit;
			if (shouldPersist())
				persistInt(mValue);
			updateSummary();
		}
	}

	private int clamp(int v) {
		return v < mMin ? mMin : (v > mMax ? mMax : v);
	}

	private String text(int v) {
		return mSuffix != null ? v + " " + mSuffix : String.valueOf(v);
	}

	private void showValue(int v) {
		if (mValueTxt != null)
			mValueTxt.setText(text(v));
	}

	private void updateSummary() {
		setSummary(text(mValue));
	}
}
