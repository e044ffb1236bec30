/*
 * Fits one line of text to the view's width by shrinking the text size. Each constructor records
 * the size the view starts with as the largest allowed. onTextChanged and onSizeChanged both call
 * refitText, which measures the text, steps the size down and applies the result in pixels.
 */
package com.solrara.groundmiles.util;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A one-line TextView whose text size shrinks, from the size it was given, until the text fits
 * its width. It is refitted whenever the text or the width changes.
 */
public class AutoFitTextView extends TextView {

	/**
	 * The text never gets smaller than this, in pixels.
	 */
	private static final float MIN_TEXT_SIZE = 8;

	private float maxTextSize;

	public AutoFitTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		maxTextSize = getTextSize();
	}

	public AutoFitTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		maxTextSize = getTextSize();
	}

	public AutoFitTextView(Context context) {
		super(context);
		maxTextSize = getTextSize();
	}

	/**
	 * Does nothing until the view has a width, which also covers the calls made while the
	 * TextView constructor sets the first text.
	 */
	private void refitText(String text, int width) {
		int availableWidth = width - getPaddingLeft() - getPaddingRight();
		if (availableWidth <= 0) {
			return;
		}

		// Measured on a copy so the typeface and other paint settings count.
		TextPaint paint = new TextPaint(getPaint());
		float size = maxTextSize;
		paint.setTextSize(size);
		// Steps down one pixel at a time from maxTextSize and stops at the first size that fits,
		// or at MIN_TEXT_SIZE. For example, starting from 20 px, text that is still too wide at 8
		// px is set at 8 px and stays wider than the view.
		while (size > MIN_TEXT_SIZE && paint.measureText(text) > availableWidth) {
			size--;
			paint.setTextSize(size);
		}
		// getTextSize gives pixels, so the result is applied in pixels too and keeps the same
		// scale.
		setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		refitText(text.toString(), getWidth());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// A change of height alone keeps the current size.
		if (w != oldw) {
			refitText(getText().toString(), w);
		}
	}

}
