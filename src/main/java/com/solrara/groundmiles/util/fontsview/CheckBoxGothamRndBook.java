/*
 * CheckBox that draws its label in the GothamRnd Book asset font, whichever constructor is used.
 */
package com.solrara.groundmiles.util.fontsview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.CheckBox;

public class CheckBoxGothamRndBook extends CheckBox{

    /**
     * One typeface for all instances: loaded from assets by the first constructor that finds it
     * null, then reused without reading the file again.
     */
    private static Typeface type;

    public CheckBoxGothamRndBook(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (type == null) {
            type = Typeface.createFromAsset(context.getAssets(),"fonts/GothamRnd-Book.otf");
        }
        setTypeface(type);
    }

    public CheckBoxGothamRndBook(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (type == null) {
            type = Typeface.createFromAsset(context.getAssets(),"fonts/GothamRnd-Book.otf");
        }
        setTypeface(type);
    }

    public CheckBoxGothamRndBook(Context context) {
        super(context);
        if (type == null) {
            type = Typeface.createFromAsset(context.getAssets(),"fonts/GothamRnd-Book.otf");
        }
        setTypeface(type);
    }

}
