/*
 * Replaces CompoundButton's button image with two rounded 50 by 28 dp bars chosen by checked
 * state, and keeps its own listener, which setChecked calls directly instead of going through the
 * superclass's listener slot.
 */
package com.minotia.ui;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import com.minotia.R;

/**
 * On/off switch drawn as a rounded bar: green when on, grey when off. Every change of the
 * checked state, including one made from inside the listener, calls the listener.
 */
public class CustomToggleButton extends CompoundButton {

    private OnCheckedChangeListener mListener;

    public CustomToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_checked}, bar(context, R.color.toggle_on));
        // The empty state set matches any state, so it must come after the checked entry or it
        // would always be chosen.
        drawable.addState(new int[]{}, bar(context, R.color.toggle_off));
        setButtonDrawable(drawable);
        setClickable(true);
    }

    private static GradientDrawable bar(Context context, int colorId) {
        float density = context.getResources().getDisplayMetrics().density;
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(context.getResources().getColor(colorId));
        // Radius of half the 28 dp height makes the ends fully round; the dp sizes are scaled by
        // density to pixels.
        shape.setCornerRadius(14 * density);
        shape.setSize((int) (50 * density), (int) (28 * density));
        return shape;
    }

    @Override
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void setChecked(boolean checked) {
        // Setting the current value again changes nothing and calls no listener.
        if (checked != isChecked()) {
            super.setChecked(checked);
            if (mListener != null) {
                mListener.onCheckedChanged(this, checked);
            }
        }
    }
}
