/*
 * Button that draws its text in the GothamRnd Book asset font, whichever constructor the inflater
 * or code uses.
 */
package com.solrara.groundmiles.util.fontsview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

public class ButtonGothamRndBook extends Button {

    /**
     * Shared by every instance of this class: the first constructor to run loads the asset and
     * later instances reuse it instead of reading the file again.
     */
    private static Typeface type;

    public ButtonGothamRndBook(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (type == null ) {
            type = Typeface.createFromAsset(context.getAssets(),"fonts/GothamRnd-Book.otf");
        }
        setTypeface(type);
    }

    public ButtonGothamRndBook(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (type == null) {
            type = Typeface.createFromAsset(context.getAssets(),"fonts/GothamRnd-Book.otf");
        }
        setTypeface(type);
    }

    public ButtonGothamRndBook(Context context) {
        super(context);
        if (type == null) {
            type = Typeface.createFromAsset(context.getAssets(),"fonts/GothamRnd-Book.otf");
        }
        setTypeface(type);
    }

}
