/*
 * TextView that draws its text in the font from the asset fonts/GothamRnd-Condensed-Light.otf.
 */
package com.solrara.groundmiles.util.fontsview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextViewGothamHTFLightCondensed extends TextView {

	private static Typeface type;
	
	public TextViewGothamHTFLightCondensed(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

	public TextViewGothamHTFLightCondensed(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

	public TextViewGothamHTFLightCondensed(Context context) {
        super(context);
        init(context);
    }

	/**
	 * In the layout editor the default typeface is kept; on a device the first call loads the
	 * asset into the shared static field and later instances reuse it.
	 */
	public void init(Context context){
        if(!isInEditMode()) {
            if (type == null) {
                type = Typeface.createFromAsset(context.getAssets(), "fonts/GothamRnd-Condensed-Light.otf");
            }
            setTypeface(type);
        }
	}
	
}
