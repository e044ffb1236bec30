// Stand-in for the open-source view de.passsy.holocircularprogressbar.HoloCircularProgressBar: a ring with a progress arc and a marker.
package de.passsy.holocircularprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Progress and marker run from 0 (top) clockwise to 1 (full circle). getProgress and
 * setProgress are what an animator of "progress" uses.
 */
public class HoloCircularProgressBar extends View {

	private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mMarkerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mArcBounds = new RectF();
	private float mStrokeWidth;
	private float mProgress;
	private float mMarkerProgress;

	public HoloCircularProgressBar(Context context) {
		super(context);
		init();
	}

	public HoloCircularProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public HoloCircularProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * attrs is ignored: stroke width and colours are fixed here. The library reads them, and the
	 * starting progress, from the view's XML attributes.
	 */
	private void init() {
		float density = getResources().getDisplayMetrics().density;
		mStrokeWidth = 10 * density;

		mRingPaint.setStyle(Paint.Style.STROKE);
		mRingPaint.setStrokeWidth(mStrokeWidth);
		mRingPaint.setColor(0xFFDDDDDD);

		mProgressPaint.setStyle(Paint.Style.STROKE);
		mProgressPaint.setStrokeWidth(mStrokeWidth);
		mProgressPaint.setColor(0xFF33B5E5);

		mMarkerPaint.setStyle(Paint.Style.STROKE);
		mMarkerPaint.setStrokeWidth(2 * density);
		mMarkerPaint.setColor(0xFF33B5E5);
	}

	public float getProgress() {
		return mProgress;
	}

	public void setProgress(float progress) {
		mProgress = progress;
		invalidate();
	}

	public void setMarkerProgress(float markerProgress) {
		mMarkerProgress = markerProgress;
		invalidate();
	}

	public void setProgressColor(int color) {
		mProgressPaint.setColor(color);
		mMarkerPaint.setColor(color);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The ring sits one stroke width inside the view, leaving room for the marker across it.
		float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
				getHeight() - getPaddingTop() - getPaddingBottom());
		float radius = size / 2 - mStrokeWidth;
		if (radius <= 0) {
			return;
		}
		float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
		float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		mArcBounds.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);

		canvas.drawCircle(centerX, centerY, radius, mRingPaint);
		canvas.drawArc(mArcBounds, -90, 360 * mProgress, false, mProgressPaint);

		if (mMarkerProgress > 0) {
			double angle = Math.toRadians(360 * mMarkerProgress - 90);
			float cos = (float) Math.cos(angle);
			float sin = (float) Math.sin(angle);
			float inner = radius - mStrokeWidth;
			float outer = radius + mStrokeWidth;
			canvas.drawLine(centerX + inner * cos, centerY + inner * sin, centerX + outer * cos, centerY + outer * sin,
					mMarkerPaint);
		}
	}
}
