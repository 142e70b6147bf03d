/*
 * Draws a handwritten signature into an off-screen bitmap that onDraw copies to the screen. Touch
 * events feed addPoint, which keeps a sliding window of the last three points and draws quadratic
 * curves between their midpoints. endStroke finishes the tail at the finger's last point. Each
 * segment's width comes from finger speed in widthFor and ramps from the previous segment's end
 * width, which is shared through mLastWidth. The bitmap is made lazily or on resize, keeping
 * strokes already drawn.
 */
package ttt.pay.udid;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import ttt.bestcall.gs.R;

/**
 * Signature pad of the card screen. A finger draws smooth strokes whose width follows the speed
 * of the finger (slow = maxWidth, fast = minWidth); velocityFilterWeight smooths the speed from
 * point to point. getSignatureBitmap gives the signature on white, the size of the pad.
 * Attributes (R.styleable.JtnetSignaturePad): penColor, minWidth, maxWidth, velocityFilterWeight.
 */
public class JtnetSignaturePad extends View {
	/** Size of the image when the pad has not been laid out yet. */
	private static final int DEF_W = 128;
	private static final int DEF_H = 64;

	private int mPenColor = Color.BLACK;
	private float mMinWidth;
	private float mMaxWidth;
	/**
	 * Share of the newest speed in the running average: 0.9 means 90% new and 10% previous.
	 */
	private float mVelocityFilterWeight = 0.9f;

	private final Paint mPaint = new Paint();
	private Bitmap mSignBitmap = null;
	private Canvas mSignCanvas = null;

	// the last three points of the stroke being drawn
	private float[] mX = new float[3];
	private float[] mY = new float[3];
	private long[] mT = new long[3];
	/**
	 * Number of valid points in mX, mY and mT, from 0 to 3.
	 */
	private int mCount = 0;
	private float mLastVelocity = 0;
	/**
	 * Width at which the last segment ended; the next segment starts from it, so widths join
	 * without jumps.
	 */
	private float mLastWidth = 0;

	public JtnetSignaturePad(Context context) {
		this(context, null);
	}

	public JtnetSignaturePad(Context context, AttributeSet attrs) {
		super(context, attrs);
		float dp = context.getResources().getDisplayMetrics().density;
		// Defaults in dp are converted to pixels: density 2 gives 6 px and 14 px. Attributes
		// override them.
		mMinWidth = 3 * dp;
		mMaxWidth = 7 * dp;
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.JtnetSignaturePad, 0, 0);
			try {
				mPenColor = a.getColor(R.styleable.JtnetSignaturePad_penColor, mPenColor);
				mMinWidth = a.getDimension(R.styleable.JtnetSignaturePad_minWidth, mMinWidth);
				mMaxWidth = a.getDimension(R.styleable.JtnetSignaturePad_maxWidth, mMaxWidth);
				mVelocityFilterWeight = a.getFloat(R.styleable.JtnetSignaturePad_velocityFilterWeight, mVelocityFilterWeight);
			} finally {
				a.recycle();
			}
		}
		// A max below the min is raised to it, so the width range is never inverted.
		if (mMaxWidth < mMinWidth) mMaxWidth = mMinWidth;

		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setColor(mPenColor);
	}

	/**
	 * The signature drawn on a white background, the size of the pad.
	 */
	public Bitmap getSignatureBitmap() {
		// Uses the view's size, else the bitmap's, else 128x64 when nothing has been laid out or
		// drawn.
		int w = getWidth() > 0 ? getWidth() : (mSignBitmap != null ? mSignBitmap.getWidth() : DEF_W);
		int h = getHeight() > 0 ? getHeight() : (mSignBitmap != null ? mSignBitmap.getHeight() : DEF_H);
		Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(out);
		c.drawColor(Color.WHITE);
		// With no strokes yet, the result is a plain white image.
		if (mSignBitmap != null) c.drawBitmap(mSignBitmap, 0, 0, null);
		return out;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// A zero size keeps the current bitmap and signature.
		if (w <= 0 || h <= 0) return;
		Bitmap old = mSignBitmap;
		mSignBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		mSignCanvas = new Canvas(mSignBitmap);
		// a signature made before a resize is kept
		if (old != null) mSignCanvas.drawBitmap(old, 0, 0, null);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mSignBitmap != null) canvas.drawBitmap(mSignBitmap, 0, 0, null);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) return false;
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Stops a scrolling parent from taking the gesture mid-stroke; released on ACTION_UP.
			if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
			mCount = 0;
			mLastVelocity = 0;
			// Each stroke starts at the middle width: 3 and 7 dp give 5 dp for the first dot.
			mLastWidth = (mMinWidth + mMaxWidth) / 2;
			addPoint(x, y, event.getEventTime());
			break;
		case MotionEvent.ACTION_MOVE:
			// Historical points batched into this event are added first, in time order, so fast
			// strokes keep their shape.
			for (int i = 0; i < event.getHistorySize(); i++) {
				addPoint(event.getHistoricalX(i), event.getHistoricalY(i), event.getHistoricalEventTime(i));
			}
			addPoint(x, y, event.getEventTime());
			break;
		case MotionEvent.ACTION_UP:
			addPoint(x, y, event.getEventTime());
			endStroke();
			if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(false);
			break;
		// Other actions are not consumed and draw nothing.
		default:
			return false;
		}
		// Redraws from the bitmap, which already holds the new segments.
		invalidate();
		return true;
	}

	private void ensureCanvas() {
		// Covers a touch before the first layout; onSizeChanged later replaces this bitmap and
		// copies what was drawn.
		if (mSignBitmap == null) {
			int w = getWidth() > 0 ? getWidth() : DEF_W;
			int h = getHeight() > 0 ? getHeight() : DEF_H;
			mSignBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			mSignCanvas = new Canvas(mSignBitmap);
		}
	}

	private void addPoint(float x, float y, long t) {
		ensureCanvas();
		if (mCount == 3) {
			// keep the last two points
			mX[0] = mX[1]; mY[0] = mY[1]; mT[0] = mT[1];
			mX[1] = mX[2]; mY[1] = mY[2]; mT[1] = mT[2];
			mCount = 2;
		}
		// The new point goes after the two kept ones, so mCount reaches 3 again.
		mX[mCount] = x;
		mY[mCount] = y;
		mT[mCount] = t;
		mCount++;

		if (mCount == 1) {
			// a dot, in case the stroke is a single touch
			dot(x, y, mLastWidth);
		} else if (mCount == 2) {
			// With two points, the first half is drawn from point 0 to the midpoint of 0 and 1.
			// The control sits on point 0, so it is a straight line.
			segment(mX[0], mY[0], mX[0], mY[0], (mX[0] + mX[1]) / 2, (mY[0] + mY[1]) / 2, widthFor(0, 1));
		} else {
			// quadratic curve through the midpoints, with point 1 as control
			float sx = (mX[0] + mX[1]) / 2, sy = (mY[0] + mY[1]) / 2;
			float ex = (mX[1] + mX[2]) / 2, ey = (mY[1] + mY[2]) / 2;
			// Each curve ends at the midpoint where the next one begins, so consecutive curves
			// meet smoothly.
			segment(sx, sy, mX[1], mY[1], ex, ey, widthFor(1, 2));
		}
	}

	private void endStroke() {
		if (mCount >= 2) {
			// a and b are the two newest points. The last half, from their midpoint to the final
			// point, is drawn at the last width. A single-touch stroke has only its dot.
			int a = mCount - 2, b = mCount - 1;
			float sx = (mX[a] + mX[b]) / 2, sy = (mY[a] + mY[b]) / 2;
			segment(sx, sy, mX[b], mY[b], mX[b], mY[b], mLastWidth);
		}
		// Cleared so that a later ACTION_MOVE without a DOWN starts a new stroke with a dot.
		mCount = 0;
	}

	/**
	 * Width for the move from point a to point b: slower is wider.
	 */
	private float widthFor(int a, int b) {
		float dx = mX[b] - mX[a], dy = mY[b] - mY[a];
		float dist = (float) Math.sqrt(dx * dx + dy * dy);
		long dt = mT[b] - mT[a];
		// Speed in pixels per millisecond; two points with the same time reuse the last speed.
		float v = dt > 0 ? dist / dt : mLastVelocity;
		v = mVelocityFilterWeight * v + (1 - mVelocityFilterWeight) * mLastVelocity;
		mLastVelocity = v;
		// With max 14 and min 6: speed 0 gives 14, speed 1 gives 7, and speed 2 gives 4.67, raised
		// to 6.
		float w = Math.max(mMaxWidth / (v + 1), mMinWidth);
		return w;
	}

	private void dot(float x, float y, float w) {
		// A copy leaves the shared stroke paint as it is.
		Paint p = new Paint(mPaint);
		p.setStyle(Paint.Style.FILL);
		mSignCanvas.drawCircle(x, y, w / 2, p);
	}

	/**
	 * Draws the curve from (sx,sy) to (ex,ey) with control (cx,cy), its width going from the last
	 * width to w.
	 */
	private void segment(float sx, float sy, float cx, float cy, float ex, float ey, float w) {
		float startW = mLastWidth;
		float dx = ex - sx, dy = ey - sy;
		// One step per pixel of straight distance from start to end, at least one, so the width
		// ramps smoothly.
		int steps = Math.max(1, (int) Math.ceil(Math.sqrt(dx * dx + dy * dy)));
		float px = sx, py = sy;
		for (int i = 1; i <= steps; i++) {
			float t = (float) i / steps;
			float u = 1 - t;
			float x = u * u * sx + 2 * u * t * cx + t * t * ex;
			float y = u * u * sy + 2 * u * t * cy + t * t * ey;
			// Width moves linearly with t: from 5 to 7 over 4 steps gives 5.5, 6, 6.5 and 7.
			mPaint.setStrokeWidth(startW + (w - startW) * t);
			mSignCanvas.drawLine(px, py, x, y, mPaint);
			px = x;
			py = y;
		}
		// The end width becomes the start of the next segment or of endStroke's tail.
		mLastWidth = w;
	}
}
