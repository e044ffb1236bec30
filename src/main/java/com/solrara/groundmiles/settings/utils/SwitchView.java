/*
 * Draws a two-part toggle as a horizontal row of two TextViews inside a RelativeLayout, and flips
 * a checked flag on each touch-down. The constructor reads the styled attributes into fields and
 * checks that the chosen draw mode has what it needs, but builds no child views. The first
 * onMeasure that computes a positive width builds both halves through makeLayouts and makeLayout,
 * which style them from the current checked state. After that, setChecked and touches restyle the
 * same two views in place through checkDrawStates, which does nothing until both halves exist. In
 * switch mode one half carries the switch drawable with no text while the other shows a label; in
 * text mode both halves keep their labels and swap the checked and unchecked colours.
 */
package com.solrara.groundmiles.settings.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrara.groundmiles.R;

public class SwitchView extends RelativeLayout {
    
    /**
     * Values of the draw-type attribute: -1 draws two labels that swap colours, 0 moves a drawable
     * between the halves.
     */
    private static final int USE_TEXT = -1;
    private static final int USE_SWITCH = 0;
    
    /**
     * Starts true, so a view that gets no setChecked call before its first measure is built in the
     * checked look.
     */
    private boolean checked = true;
    
    private TextView textViewLeft;
    private TextView textViewRight;
    
    /**
     * Width in pixels of each half, set by makeLayouts to half the computed total.
     */
    private int layoutWidth;
    
    private CharSequence textLeft;
    private CharSequence textRight;
    private CharSequence textOn;
    private CharSequence textOff;
    private int drawType;
    private int textColorUnChecked;
    private int textColorChecked;
    private int textColorOn;
    private int textColorOff;
    private int backgroundColorUnChecked;
    private int backgroundColorChecked;
    private Drawable drawableContainer;
    /**
     * Resource id of the switch drawable, 0 when the attribute is absent; switch mode requires a
     * non-zero id.
     */
    private int drawableSwitch;
    private int switchPadding;
    private int containerPadding;
    /**
     * Share of the display width, in percent, that both halves fill together; the default 0 makes
     * the computed width 0, so the halves are never built.
     */
    private float percentageWidth;
    private Typeface typeFace;
    
    public boolean isChecked() {
        return checked;
    }
    
    /**
     * Restyles the halves at once if they exist; before the first layout only the flag changes and
     * makeLayout picks it up.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
        checkDrawStates();
    }
    
    public SwitchView(Context context) {
        this(context, null);
    }
    
    public SwitchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public SwitchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Attributes are read by index into the SwitchView styleable, so each index must match the
        // declared attribute order.
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.SwitchView, defStyle, 0);
        
        textLeft = a.getText(1);
        textRight = a.getText(2);
        textOn = a.getText(3);
        textOff = a.getText(4);
        drawType = a.getInteger(16, USE_SWITCH);
        // Missing on and off labels fall back to string resources, so both hold text from here on.
        if (textOn == null) {
            textOn = getContext().getString(R.string.settings_switch_off);
        }
        if (textOff == null) {
            textOff = getContext().getString(R.string.settings_switch_on);
        }
        
        textColorUnChecked = a.getColor(6, Color.WHITE);
        textColorChecked = a.getColor(7, Color.WHITE);
        
        textColorOn = a.getColor(10, Color.WHITE);
        textColorOff = a.getColor(11, Color.WHITE);
        
        backgroundColorUnChecked = a.getColor(8, Color.WHITE);
        backgroundColorChecked = a.getColor(9, Color.BLUE);
        
        drawableContainer = a.getDrawable(12);
        drawableSwitch = a.getResourceId(13, 0);
        
        switchPadding = a.getDimensionPixelSize(5, 0);
        containerPadding = a.getDimensionPixelSize(14, 0);
        // The container padding applies to all four sides of the whole view.
        setPadding(containerPadding, containerPadding, containerPadding,
                containerPadding);
        
        percentageWidth = a.getFloat(17, 0f);
        
        // All values are copied into fields before recycling, since the TypedArray must not be
        // used afterwards.
        a.recycle();
        
        // Validation runs on the copied fields: switch mode with no drawable id, or text mode
        // missing either label, fails construction with a NullPointerException.
        if (drawType == USE_SWITCH && drawableSwitch == 0) {
            throw new NullPointerException(
                    "You picked useSwitch draw mode, but no switch drawable was especified");
        }
        if (drawType == USE_TEXT && (textLeft == null || textRight == null)) {
            throw new NullPointerException(
                    "You picked useText draw mode, but left or right text was especified");
        }
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width is recomputed from the display on every measure pass; the context must be an
        // Activity or the cast throws ClassCastException.
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay()
                .getMetrics(metrics);
        int w = metrics.widthPixels;
        // Example: a 1080-pixel-wide display with percentageWidth 80 gives 864, and makeLayouts
        // then gives each half 432.
        w = (int) (w * percentageWidth / 100f);
        
        // Children are added only once; after both halves exist this block is skipped, so later
        // state changes go through checkDrawStates instead of a rebuild.
        if (w > 0
                && (textViewLeft == null || textViewRight == null)) {
            makeLayouts(w);
            
            LinearLayout ll = new LinearLayout(getContext());
            
            ll.setOrientation(LinearLayout.HORIZONTAL);
            RelativeLayout.LayoutParams lpl = new RelativeLayout.LayoutParams(
                    layoutWidth, LayoutParams.WRAP_CONTENT);
            RelativeLayout.LayoutParams lpr = new RelativeLayout.LayoutParams(
                    layoutWidth, LayoutParams.WRAP_CONTENT);
            
            ll.setGravity(Gravity.CENTER_VERTICAL);
            // Inner padding is 8 raw pixels per side, not scaled for density.
            ll.setPadding(8, 8, 8, 8);
            
            textViewLeft.setGravity(Gravity.CENTER);
            textViewRight.setGravity(Gravity.CENTER);
            
            ll.addView(textViewLeft, lpl);
            ll.addView(textViewRight, lpr);
            
            // The row is added before super.onMeasure runs, so it is measured in the same pass.
            this.addView(ll);
            invalidate();
        }
        
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
    
    /**
     * Sets layoutWidth first because onMeasure reads it right after this call to size both halves;
     * each call replaces both TextViews.
     */
    private void makeLayouts(int w) {
        layoutWidth = w / 2;
        
        makeLayout(true);
        makeLayout(false);
    }
    
    /**
     * Creates a fresh TextView for the half chosen by doLeft, styled from the checked flag and
     * draw type; any draw type other than the switch value takes the text branch.
     */
    private void makeLayout(boolean doLeft) {
        
        if (isChecked()) {
            if (doLeft) {
                // Checked, switch mode: the left half shows only the switch drawable with empty
                // text.
                if (drawType == USE_SWITCH) {
                    textViewLeft = new TextView(getContext());
                    textViewLeft.setText("");
                    textViewLeft.setTextColor(textColorOn);
                    textViewLeft.setBackgroundColor(backgroundColorChecked);
                    textViewLeft.setBackgroundResource(drawableSwitch);
                    textViewLeft.setPadding(switchPadding, switchPadding,
                            switchPadding, switchPadding);
                    textViewLeft.invalidate();
                } else {
                    textViewLeft = new TextView(getContext());
                    textViewLeft.setText(textLeft);
                    textViewLeft.setTextColor(textColorChecked);
                    textViewLeft.setBackgroundColor(backgroundColorChecked);
                    textViewLeft.setPadding(switchPadding, switchPadding,
                            switchPadding, switchPadding);
                    // measure(0, 0) passes an unspecified spec, so the label is measured at its
                    // natural size.
                    textViewLeft.measure(0, 0);
                }
                if (typeFace != null) {
                    textViewLeft.setTypeface(typeFace);
                }
            } else {
                if (drawType == USE_SWITCH) {
                    textViewRight = new TextView(getContext());
                    // Checked, switch mode: the right half shows the off label with no background
                    // resource.
                    textViewRight.setText(textOff);
                    textViewRight.setTextColor(textColorOff);
                    textViewRight.setBackgroundColor(backgroundColorUnChecked);
                    textViewRight.setBackgroundResource(0);
                    textViewRight.setPadding(switchPadding, switchPadding,
                            switchPadding, switchPadding);
                    textViewRight.invalidate();
                } else {
                    textViewRight = new TextView(getContext());
                    textViewRight.setText(textRight);
                    textViewRight.setTextColor(textColorUnChecked);
                    textViewRight.setBackgroundColor(backgroundColorUnChecked);
                    textViewRight.setPadding(switchPadding, switchPadding,
                            switchPadding, switchPadding);
                    textViewRight.measure(0, 0);
                }
                if (typeFace != null) {
                    textViewRight.setTypeface(typeFace);
                }
            }
        } else {
            // Unchecked reverses the switch layout, with the on label on the left and the drawable
            // on the right; in text mode the left label takes the unchecked colours.
            if (doLeft) {
                if (drawType == USE_SWITCH) {
                    textViewLeft = new TextView(getContext());
                    textViewLeft.setText(textOn);
                    textViewLeft.setTextColor(textColorOn);
                    textViewLeft.setBackgroundColor(backgroundColorUnChecked);
                    textViewLeft.setBackgroundResource(0);
                    textViewLeft.setPadding(switchPadding, switchPadding,
                            switchPadding, switchPadding);
                    textViewLeft.invalidate();
                } else {
                    textViewLeft = new TextView(getContext());
                    textViewLeft.setText(textLeft);
                    textViewLeft.setTextColor(textColorUnChecked);
                    textViewLeft.setBackgroundColor(backgroundColorUnChecked);
                    textViewLeft.setPadding(switchPadding, switchPadding,
                            switchPadding, switchPadding);
                    textViewLeft.measure(0, 0);
                }
                if (typeFace != null) {
                    textViewLeft.setTypeface(typeFace);
                }
            } else {
                if (drawType == USE_SWITCH) {
                    textViewRight = new TextView(getContext());
                    textViewRight.setText("");
                    textViewRight.setTextColor(textColorOff);
                    textViewRight.setBackgroundColor(backgroundColorChecked);
                    textViewRight.setBackgroundResource(drawableSwitch);
                    textViewRight.setPadding(switchPadding, switchPadding,
                            switchPadding, switchPadding);
                    textViewRight.invalidate();
                } else {
                    textViewRight = new TextView(getContext());
                    textViewRight.setText(textRight);
                    textViewRight.setTextColor(textColorChecked);
                    textViewRight.setBackgroundColor(backgroundColorChecked);
                    textViewRight.setPadding(switchPadding, switchPadding,
                            switchPadding, switchPadding);
                    textViewRight.measure(0, 0);
                }
                if (typeFace != null) {
                    textViewRight.setTypeface(typeFace);
                }
            }
        }
    }
    
    /**
     * Kept so onTouchEvent can call the listener itself on touch-down.
     */
    private OnClickListener onClickListener;
    
    @Override
    public void setOnClickListener(OnClickListener l) {
        super.setOnClickListener(l);
        onClickListener = l;
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean r = false;
        // ACTION_DOWN toggles the state and notifies the listener at once and returns false, so
        // the rest of that gesture is not delivered to this view; other actions go to the
        // RelativeLayout handling.
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            setChecked(!isChecked());
            checkDrawStates();
            if (onClickListener != null) {
                onClickListener.onClick(this);
            }
            break;
        default:
            r = super.onTouchEvent(event);
            break;
        }
        return r;
    }
    
    /**
     * Restyles the existing halves in place to match the checked flag, following the same choices
     * as makeLayout without creating views; returns early while either half is null.
     */
    public void checkDrawStates() {
        if (textViewLeft == null || textViewRight == null) {
            return;
        }
        if (!isChecked()) {
            // Unchecked, text mode: the right half takes the checked colours and the left half the
            // unchecked ones.
            if (drawType == USE_TEXT) {
                textViewRight.setTextColor(textColorChecked);
                textViewRight.setBackgroundColor(backgroundColorChecked);
                
                textViewLeft.setTextColor(textColorUnChecked);
                textViewLeft.setBackgroundColor(backgroundColorUnChecked);
            } else {
                // Unchecked, switch mode: the on label moves to the left half and the drawable to
                // the right, clearing the text or background resource of the other half.
                textViewLeft.setText(textOn);
                textViewLeft.setBackgroundColor(backgroundColorUnChecked);
                textViewLeft.setBackgroundResource(0);
                textViewRight.setText("");
                textViewRight.setBackgroundColor(backgroundColorChecked);
                textViewRight.setBackgroundResource(drawableSwitch);
            }
        } else {
            if (drawType == USE_TEXT) {
                textViewRight.setTextColor(textColorUnChecked);
                textViewRight.setBackgroundColor(backgroundColorUnChecked);
                
                textViewLeft.setTextColor(textColorChecked);
                textViewLeft.setBackgroundColor(backgroundColorChecked);
            } else {
                // Checked, switch mode: the drawable sits on the left with no text and the right
                // half shows the off label.
                textViewLeft.setText("");
                textViewLeft.setBackgroundColor(backgroundColorChecked);
                textViewLeft.setBackgroundResource(drawableSwitch);
                textViewRight.setText(textOff);
                textViewRight.setBackgroundColor(backgroundColorUnChecked);
                textViewRight.setBackgroundResource(0);
            }
        }
        if (typeFace != null) {
            textViewRight.setTypeface(typeFace);
            textViewLeft.setTypeface(typeFace);
        }
        invalidate();
    }
    
    /**
     * Set the font for the text of the view
     * 
     * @param typeFace
     */
    public void setTypeFace(Typeface typeFace) {
        // Only stores the font; it shows up the next time makeLayout or checkDrawStates runs.
        this.typeFace = typeFace;
        
    }
    
}
