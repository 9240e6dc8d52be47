/*
 * Draws the 27 entries of LETTERS in equal-height rows and maps each touch's y position to one
 * row. While the finger is down, a newly entered row becomes mSelected, is painted red1, goes to
 * the listener and appears in the optional TextView; lifting or cancelling clears the selection
 * and hides that TextView.
 */
package com.minotia.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.minotia.R;

/**
 * Vertical index of the letters A to Z and "#". Touching it reports the letter under the finger
 * and shows it in the given TextView until the finger is lifted.
 */
public class SideBar extends View {

    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    public interface OnSelectChangeListener {
        void onSelectChange(String letter);
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnSelectChangeListener mListener;
    private TextView mTextView;
    /**
     * -1 means no row is selected, so no letter is highlighted.
     */
    private int mSelected = -1;

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setTextView(TextView textView) {
        mTextView = textView;
    }

    public void setOnSelectChangeListener(OnSelectChangeListener listener) {
        mListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float itemHeight = (float) getHeight() / LETTERS.length;
        // Text size fits whichever is tighter, the row height or the view's width.
        mPaint.setTextSize(Math.min(itemHeight * 0.8f, getWidth() * 0.6f));
        for (int i = 0; i < LETTERS.length; i++) {
            mPaint.setColor(getResources().getColor(i == mSelected ? R.color.red1 : R.color.side_bar_textcolor));
            // Baseline that centres the text vertically within row i, since ascent is negative and
            // descent positive.
            float y = itemHeight * i + (itemHeight - mPaint.ascent() - mPaint.descent()) / 2;
            canvas.drawText(LETTERS[i], getWidth() / 2f, y, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Row under the finger, e.g. y 300 on a 540 px view gives 300 / 540 * 27 = 15, letter P;
        // clamping keeps drags above or below the view on A or #.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        index = Math.max(0, Math.min(LETTERS.length - 1, index));
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mSelected = -1;
                if (mTextView != null) {
                    mTextView.setVisibility(View.GONE);
                }
                break;
            default:
                // Reports only on entering a different row, so moving within one row sends one
                // callback.
                if (index != mSelected) {
                    mSelected = index;
                    if (mListener != null) {
                        mListener.onSelectChange(LETTERS[index]);
                    }
                    if (mTextView != null) {
                        mTextView.setText(LETTERS[index]);
                        mTextView.setVisibility(View.VISIBLE);
                    }
                }
                break;
        }
        invalidate();
        return true;
    }
}
