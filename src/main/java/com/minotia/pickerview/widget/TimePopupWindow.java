/*
 * Builds a full-width popup from the pickerview_time layout with year wheels for 1990 to 2100 and
 * month wheels for 1 to 12, and rebuilds the day wheel whenever year or month changes so it holds
 * only that month's days. The date form of showAtLocation sets the three wheels before showing,
 * and submit turns the wheel indices back into a date for the listener. Each wheel holds an index,
 * not the number shown, so years are offset by START_YEAR and days by one.
 */
package com.minotia.pickerview.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.minotia.R;
import com.minotia.pickerview.adapter.WheelAdapter;
import com.minotia.pickerview.listener.OnWheelChangedListener;

import java.util.Calendar;
import java.util.Date;

/**
 * Popup with year, month and day wheels. "确定" hands the chosen date (at 00:00) to the listener
 * and closes the popup; "取消" only closes it.
 */
public class TimePopupWindow extends PopupWindow implements View.OnClickListener {

    public enum Type {
        YEAR_MONTH_DAY
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date);
    }

    /**
     * Year index 0 is 1990, so 2016 sits at index 26.
     */
    private static final int START_YEAR = 1990;
    private static final int END_YEAR = 2100;

    private final WheelView yearWheel;
    private final WheelView monthWheel;
    private final WheelView dayWheel;
    private OnTimeSelectListener timeSelectListener;

    public TimePopupWindow(Context context, Type type) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.pickerview_time, null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.white)));

        yearWheel = (WheelView) view.findViewById(R.id.pickerview_year);
        monthWheel = (WheelView) view.findViewById(R.id.pickerview_month);
        dayWheel = (WheelView) view.findViewById(R.id.pickerview_day);
        yearWheel.setAdapter(new NumericWheelAdapter(START_YEAR, END_YEAR));
        // Non-cyclic, so scrolling stops at 1990 and 2100 instead of wrapping.
        yearWheel.setCyclic(false);
        // Month index 0 to 11 equals Calendar.MONTH directly, while the labels read 1 to 12.
        monthWheel.setAdapter(new NumericWheelAdapter(1, 12));

        // The number of days follows the chosen year and month.
        OnWheelChangedListener daysListener = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                updateDays();
            }
        };
        yearWheel.addChangingListener(daysListener);
        monthWheel.addChangingListener(daysListener);

        view.findViewById(R.id.pickerview_cancel).setOnClickListener(this);
        view.findViewById(R.id.pickerview_submit).setOnClickListener(this);
    }

    public void setOnTimeSelectListener(OnTimeSelectListener listener) {
        this.timeSelectListener = listener;
    }

    /**
     * Shows the popup with the wheels set to date.
     */
    public void showAtLocation(View parent, int gravity, int x, int y, Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        yearWheel.setCurrentItem(calendar.get(Calendar.YEAR) - START_YEAR);
        monthWheel.setCurrentItem(calendar.get(Calendar.MONTH));
        // Runs after year and month are set and before the day, so the day range already fits that
        // month: for 2016-02-29 the wheel must hold 29 days before index 28 is set.
        updateDays();
        dayWheel.setCurrentItem(calendar.get(Calendar.DAY_OF_MONTH) - 1);
        showAtLocation(parent, gravity, x, y);
    }

    private void updateDays() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        // clear() plus day 1 gives the first of the chosen month, whose actual maximum is its
        // length: year index 26 with month index 1 is February 2016, giving 29 days.
        calendar.set(START_YEAR + yearWheel.getCurrentItem(), monthWheel.getCurrentItem(), 1);
        dayWheel.setAdapter(new NumericWheelAdapter(1, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
    }

    @Override
    public void onClick(View v) {
        // Only submit with a listener set reports a date; every click, cancel included, then
        // dismisses.
        if (v.getId() == R.id.pickerview_submit && timeSelectListener != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.clear();
            calendar.set(START_YEAR + yearWheel.getCurrentItem(), monthWheel.getCurrentItem(),
                    dayWheel.getCurrentItem() + 1);
            timeSelectListener.onTimeSelect(calendar.getTime());
        }
        dismiss();
    }

    /**
     * The whole numbers from min to max.
     */
    private static class NumericWheelAdapter implements WheelAdapter {

        private final int min;
        private final int max;

        NumericWheelAdapter(int min, int max) {
            this.min = min;
            this.max = max;
        }

        @Override
        public int getItemsCount() {
            // Inclusive bounds: 1 to 12 gives 12 items and 1990 to 2100 gives 111.
            return max - min + 1;
        }

        @Override
        public String getItem(int index) {
            return String.valueOf(min + index);
        }

        @Override
        public int getMaximumLength() {
            // Character width of the longer bound, e.g. 4 for years and 2 for months.
            return Math.max(String.valueOf(min).length(), String.valueOf(max).length());
        }
    }
}
