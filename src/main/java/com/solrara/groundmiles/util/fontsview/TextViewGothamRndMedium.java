/*
 * TextView that draws its text in the GothamRnd Medium asset font, whichever constructor is used.
 */
package com.solrara.groundmiles.util.fontsview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextViewGothamRndMedium extends TextView {

	/**
	 * Shared by all instances: the first constructor that finds it null loads the asset and later
	 * ones reuse it. There is no isInEditMode check, so the layout editor loads the asset too.
	 */
	private static Typeface type;
	
	public TextViewGothamRndMedium(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (type == null) {
            type = Typeface.createFromAsset(context.getAssets(), "fonts/GothamRnd-Medium.otf");
        }
        setTypeface(type);
    }

	public TextViewGothamRndMedium(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (type == null) {
            type = Typeface.createFromAsset(context.getAssets(), "fonts/GothamRnd-Medium.otf");
        }
        setTypeface(type);
    }

	public TextViewGothamRndMedium(Context context) {
        super(context);
        if (type == null) {
            type = Typeface.createFromAsset(context.getAssets(), "fonts/GothamRnd-Medium.otf");
        }
        setTypeface(type);
    }

	
}
