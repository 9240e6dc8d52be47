package com.minotia.pickerview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import com.minotia.pickerview.adapter.WheelAdapter;
import com.minotia.pickerview.listener.OnWheelChangedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A scrolling wheel of the items of a WheelAdapter, built on NumberPicker. Items are picked by
 * index; a change made by the user is reported to the changing listeners.
 */
public class WheelView extends NumberPicker {

    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The wheel is scrolled only; its text is not typed in.
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        setOnValueChangedListener(new OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                for (OnWheelChangedListener listener : changingListeners) {
                    listener.onChanged(WheelView.this, oldVal, newVal);
                }
            }
        });
    }

    /**
     * Shows the adapter's items. The current item is kept when it still exists, else the last
     * item is taken.
     */
    public void setAdapter(WheelAdapter adapter) {
        int count = adapter.getItemsCount();
        String[] items = new String[count];
        for (int i = 0; i < count; i++) {
            items[i] = adapter.getItem(i);
        }
        // Displayed values must never be shorter than the range, so they are dropped first.
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(count - 1);
        setDisplayedValues(items);
    }

    public int getCurrentItem() {
        return getValue();
    }

    public void setCurrentItem(int index) {
        setValue(index);
    }

    public void setCyclic(boolean cyclic) {
        setWrapSelectorWheel(cyclic);
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }
}
