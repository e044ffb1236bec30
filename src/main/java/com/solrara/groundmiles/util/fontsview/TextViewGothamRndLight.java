/*
 * TextView that draws its text in the GothamRnd Light asset font.
 */
package com.solrara.groundmiles.util.fontsview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextViewGothamRndLight extends TextView {

	private static Typeface type;
	
	public TextViewGothamRndLight(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

	public TextViewGothamRndLight(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

	public TextViewGothamRndLight(Context context) {
        super(context);
        init(context);
    }

	/**
	 * Skipped in the layout editor, which keeps the default typeface; on a device the font is read
	 * from assets once and reused by every later instance.
	 */
	public void init(Context context){
        if(!isInEditMode()) {
            if (type == null) {
                type = Typeface.createFromAsset(context.getAssets(), "fonts/GothamRnd-Light.otf");
            }
            setTypeface(type);
        }
	}
	
}
