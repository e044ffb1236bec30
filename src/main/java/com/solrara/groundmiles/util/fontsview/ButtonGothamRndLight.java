/*
 * Button that draws its text in the GothamRnd Light asset font.
 */
package com.solrara.groundmiles.util.fontsview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

public class ButtonGothamRndLight extends Button {

    private static Typeface type;

    public ButtonGothamRndLight(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ButtonGothamRndLight(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public ButtonGothamRndLight(Context context) {
        super(context);
        init(context);
    }

    /**
     * In the layout editor the asset is not loaded and the default typeface stays; on a device the
     * font is loaded once into the static field and reused by later instances.
     */
    public void init(Context context) {
        if(!isInEditMode()) {
            if (type == null) {
                type = Typeface.createFromAsset(context.getAssets(),"fonts/GothamRnd-Light.otf");
            }
            setTypeface(type);
        }
    }

}
