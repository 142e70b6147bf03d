/*
 * Builds the dialog's views in code and keeps the colour in two parts, mHsv and mAlpha, which
 * every control reads and writes. The seek bars write saturation, value and alpha through one
 * shared listener, and the wheel view writes hue from touches. Each change calls updateLabels,
 * which refreshes the hex text and bar labels from getColor and redraws the wheel. pick sends
 * getColor to the listener and dismisses; cancel closes without telling the listener.
 */
package nn.util.colorpicker;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.os.Bundle;
import android.preference.Preference;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import ttt.bestcall.gs.R;

/**
 * Colour picker dialog for one colour preference. A hue ring with the chosen colour in its
 * centre, and seek bars for saturation, brightness and alpha. OK (or a tap on the centre) hands
 * the colour to the listener, which saves it under the preference's key.
 */
public class ColorPickerDialogPreference extends Dialog {

	/** Told the picked colour (packed ARGB) for the preference the dialog was opened for. */
	public interface OnPreferenceColorChangedListener {
		void colorChanged(Preference preference, int color);
	}

	private final OnPreferenceColorChangedListener mListener;
	private final Preference mPreference;

	// current colour as HSV plus alpha
	private final float[] mHsv = new float[3];
	private int mAlpha;

	private ColorWheelView mWheel;
	private TextView mHex;
	private TextView mSatTxt, mValTxt, mAlphaTxt;
	private SeekBar mSat, mVal, mAlphaBar;

	public ColorPickerDialogPreference(Context context, OnPreferenceColorChangedListener listener,
			Preference preference, int initialColor) {
		super(context);
		mListener = listener;
		mPreference = preference;
		// Alpha is kept apart because HSV has none. Example: opaque red gives mHsv {0, 1, 1} and
		// mAlpha 255.
		Color.colorToHSV(initialColor, mHsv);
		mAlpha = Color.alpha(initialColor);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Context ctx = getContext();
		setTitle(ctx.getString(R.string.text_dialog_title_color_picker));

		// Both sizes come from dimension resources in pixels: the wheel view is a square twice the
		// radius wide, and center is the radius of the middle circle.
		int radius = ctx.getResources().getDimensionPixelSize(R.dimen.color_picker_radius);
		int center = ctx.getResources().getDimensionPixelSize(R.dimen.color_picker_center);

		LinearLayout layout = new LinearLayout(ctx);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(10, 10, 10, 10);

		TextView msg = new TextView(ctx);
		msg.setText(ctx.getString(R.string.text_dialog_message_color_picker));
		layout.addView(msg, wrapRow());

		mWheel = new ColorWheelView(ctx, radius, center);
		LinearLayout.LayoutParams wp = new LinearLayout.LayoutParams(radius * 2, radius * 2);
		wp.gravity = Gravity.CENTER_HORIZONTAL;
		layout.addView(mWheel, wp);

		mHex = new TextView(ctx);
		mHex.setGravity(Gravity.CENTER_HORIZONTAL);
		layout.addView(mHex, wrapRow());

		mSatTxt = new TextView(ctx);
		layout.addView(mSatTxt, wrapRow());
		// Saturation and value map 0..1 onto 0..100, rounded: 0.456 starts the bar at 46.
		mSat = addBar(layout, 100, Math.round(mHsv[1] * 100));

		mValTxt = new TextView(ctx);
		layout.addView(mValTxt, wrapRow());
		mVal = addBar(layout, 100, Math.round(mHsv[2] * 100));

		mAlphaTxt = new TextView(ctx);
		layout.addView(mAlphaTxt, wrapRow());
		// Alpha uses its full 0..255 range.
		mAlphaBar = addBar(layout, 255, mAlpha);

		LinearLayout buttons = new LinearLayout(ctx);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		Button ok = new Button(ctx);
		ok.setText(android.R.string.ok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pick();
			}
		});
		Button cancel = new Button(ctx);
		cancel.setText(android.R.string.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		});
		// Zero width with weight 1 on each button gives the two buttons equal halves of the row.
		LinearLayout.LayoutParams bp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
		buttons.addView(ok, bp);
		buttons.addView(cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
		layout.addView(buttons, wrapRow());

		setContentView(layout);
		// Fills the labels once all views exist; the bars' initial progress triggered no update.
		updateLabels();
	}

	private static LinearLayout.LayoutParams wrapRow() {
		return new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Progress is set before the listener is attached, so building a bar changes no state.
	 */
	private SeekBar addBar(LinearLayout layout, int max, int progress) {
		SeekBar bar = new SeekBar(getContext());
		bar.setMax(max);
		bar.setProgress(progress);
		bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// fromUser is not checked, so progress set in code also updates mHsv, as happens
				// when the wheel lifts a grey colour.
				if (seekBar == mSat)
					mHsv[1] = progress / 100f;
				else if (seekBar == mVal)
					mHsv[2] = progress / 100f;
				else if (seekBar == mAlphaBar)
					mAlpha = progress;
				updateLabels();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		layout.addView(bar, wrapRow());
		return bar;
	}

	/** The colour as it stands now, packed ARGB. */
	private int getColor() {
		// Packs mAlpha with mHsv. The hex label shows the result as AARRGGBB, for example FFFF0000
		// for opaque red.
		return Color.HSVToColor(mAlpha, mHsv);
	}

	/** Hands the current colour to the listener and closes. */
	private void pick() {
		if (mListener != null)
			mListener.colorChanged(mPreference, getColor());
		dismiss();
	}

	private void updateLabels() {
		// Returns until onCreate has built the views.
		if (mHex == null)
			return;
		mHex.setText(String.format("%08X", getColor()));
		mSatTxt.setText("채도 : " + Math.round(mHsv[1] * 100));
		mValTxt.setText("밝기 : " + Math.round(mHsv[2] * 100));
		mAlphaTxt.setText(getContext().getString(R.string.text_dialog_color_picker_alpha) + " : " + mAlpha);
		mWheel.invalidate();
	}

	/**
	 * Hue ring drawn in code: the angle from 3 o'clock, clockwise, is the hue in degrees. The
	 * centre circle shows the current colour; a tap on it picks the colour.
	 */
	private class ColorWheelView extends View {
		private final int mRadius;
		private final int mCenter;
		private final Paint mRing = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final Paint mFill = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final Paint mMark = new Paint(Paint.ANTI_ALIAS_FLAG);

		ColorWheelView(Context ctx, int radius, int center) {
			super(ctx);
			mRadius = radius;
			mCenter = center;
			// Seven stops at 0, 60, …, 300 and back to 0 close the ring on red, so no seam shows
			// where the sweep starts and ends.
			int[] hues = new int[7];
			for (int i = 0; i < hues.length; i++)
				hues[i] = Color.HSVToColor(new float[] {i * 60f % 360f, 1f, 1f});
			// The gradient is centred at 0,0 because onDraw translates the canvas to the view
			// centre before drawing.
			mRing.setShader(new SweepGradient(0, 0, hues, null));
			mRing.setStyle(Paint.Style.STROKE);
			mRing.setStrokeWidth(ringWidth());
			mFill.setStyle(Paint.Style.FILL);
			mMark.setStyle(Paint.Style.STROKE);
			mMark.setStrokeWidth(3);
			mMark.setColor(Color.WHITE);
		}

		private float ringWidth() {
			// Example: a radius of 100 and a center of 30 give a 42 px ring. The 4 px floor keeps
			// the ring visible when the centre nearly fills the view.
			return Math.max(4f, (mRadius - mCenter) * 0.6f);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// The measure specs are ignored, so the parent always gets a square twice the radius
			// wide.
			setMeasuredDimension(mRadius * 2, mRadius * 2);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			// Stroking at the radius less half the ring width keeps the ring's outer edge on the
			// view edge: 100 - 21 = 79 in the example above.
			float r = mRadius - ringWidth() / 2;
			canvas.translate(mRadius, mRadius);
			canvas.drawOval(new RectF(-r, -r, r, r), mRing);
			mFill.setColor(getColor());
			canvas.drawCircle(0, 0, mCenter, mFill);
			// mark the current hue on the ring
			double a = Math.toRadians(mHsv[0]);
			// The mark uses the same angle rule as touches, so it sits at the point that sets the
			// current hue.
			canvas.drawCircle((float) (Math.cos(a) * r), (float) (Math.sin(a) * r), ringWidth() / 2, mMark);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			float x = event.getX() - mRadius;
			float y = event.getY() - mRadius;
			// Any point outside the centre circle counts as a hue touch, whether it is on the ring
			// or not.
			boolean inCenter = Math.sqrt(x * x + y * y) <= mCenter;
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				if (!inCenter) {
					// With screen y pointing down, atan2 runs clockwise like the sweep: a touch to
					// the right of centre gives 0, one below gives 90, and one above gives -90,
					// which becomes 270.
					float deg = (float) Math.toDegrees(Math.atan2(y, x));
					// setProgress on a bar at 0 goes through the bar listener, so mHsv takes the
					// value 1 before updateLabels runs.
					mHsv[0] = (deg + 360f) % 360f;
					// a grey colour has no hue: give it one so the ring has an effect
					if (mSat.getProgress() == 0)
						mSat.setProgress(100);
					if (mVal.getProgress() == 0)
						mVal.setProgress(100);
					updateLabels();
				}
				// Claiming DOWN is what brings the MOVE and UP events of the same gesture to this
				// view.
				return true;
			case MotionEvent.ACTION_UP:
				// A gesture that ends inside the centre picks the colour, wherever it began.
				if (inCenter)
					pick();
				return true;
			}
			return super.onTouchEvent(event);
		}
	}
}
