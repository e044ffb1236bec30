/*
 * RadioButton that draws its label in the GothamRnd Book asset font.
 */
package com.solrara.groundmiles.util.fontsview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.RadioButton;

public class RadioButtonGothamRndBook extends RadioButton {

    private static Typeface type;

    public RadioButtonGothamRndBook(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RadioButtonGothamRndBook(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public RadioButtonGothamRndBook(Context context) {
        super(context);
        init(context);
    }

    /**
     * Skips the asset in the layout editor, keeping the default typeface there; on a device the
     * first call loads the font into the shared static field and later calls reuse it.
     */
    public void init(Context context){
        if(!isInEditMode()) {
            if (type == null) {
                type = Typeface.createFromAsset(context.getAssets(),"fonts/GothamRnd-Book.otf");
            }
            setTypeface(type);
        }
    }

}
