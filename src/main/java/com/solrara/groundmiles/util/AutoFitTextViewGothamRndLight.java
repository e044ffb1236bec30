/*
 * Extends AutoFitTextView so every view uses the GothamRnd-Light font from the app's assets. Each
 * of the three constructors loads the Typeface into a static field only when none is stored yet,
 * and all later instances reuse it.
 */
package com.solrara.groundmiles.util;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

public class AutoFitTextViewGothamRndLight extends AutoFitTextView {

	private static Typeface type;

	public AutoFitTextViewGothamRndLight(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// The font is read from the first view's context assets, and later views reuse that
		// instance.
		if (type == null)
			type = Typeface.createFromAsset(context.getAssets(), "fonts/GothamRnd-Light.otf");

		this.setTypeface(type);
	}

	public AutoFitTextViewGothamRndLight(Context context, AttributeSet attrs) {
		super(context, attrs);

		if (type == null)
			type = Typeface.createFromAsset(context.getAssets(), "fonts/GothamRnd-Light.otf");

		this.setTypeface(type);
	}

	public AutoFitTextViewGothamRndLight(Context context) {
		super(context);

		if (type == null)
			type = Typeface.createFromAsset(context.getAssets(), "fonts/GothamRnd-Light.otf");

		this.setTypeface(type);
	}
}
