/*
 * RadioButton that draws its label in the GothamRnd Light asset font, whichever constructor is
 * used.
 */
package com.solrara.groundmiles.util.fontsview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.RadioButton;

public class RadioButtonGothamRndLight extends RadioButton {

    /**
     * Shared by all instances and filled by the first constructor that finds it null. There is no
     * isInEditMode check here, so the asset is loaded in the layout editor as well.
     */
    private static Typeface type;

    public RadioButtonGothamRndLight(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (type == null) {
            type = Typeface.createFromAsset(context.getAssets(),"fonts/GothamRnd-Light.otf");
        }
        setTypeface(type);
    }

    public RadioButtonGothamRndLight(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (type == null) {
            type = Typeface.createFromAsset(context.getAssets(),"fonts/GothamRnd-Light.otf");
        }
        setTypeface(type);
    }

    public RadioButtonGothamRndLight(Context context) {
        super(context);
        if (type == null) {
            type = Typeface.createFromAsset(context.getAssets(),"fonts/GothamRnd-Light.otf");
        }
        setTypeface(type);
    }

}
