/*
 * Draws a horizontal ruler whose ticks sit mSpacing apart, one for each step from min to max,
 * scrolled so the selected value is under the centre line. setValue places the ruler and reports
 * the value; touch moves then shift it by whole steps, clamped to the range, and report only real
 * changes. Both paths call invalidate, so onDraw always redraws from the current fields.
 */
package com.fenmera.hrv.ecgapp.myviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A horizontal ruler: ticks from min to max every step, the selected value marked in the middle.
 * Dragging sideways moves the value by whole steps.
 */
public class RulerView extends View {

    /**
     * A step of 1 keeps the divisions in onDraw finite before setValue is first called; step is
     * expected to be greater than zero.
     */
    private float mValue, mMin, mMax, mStep = 1;
    private float mLastX;
    private final float mSpacing;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnValueChangeListener mListener;

    public RulerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // 8 dp between neighbouring ticks, which is also the drag distance for one step.
        mSpacing = 8 * density;
        mPaint.setTextSize(14 * density);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setStrokeWidth(density);
    }

    /**
     * The value is not clamped to min and max here, and the listener is told even if nothing
     * changed.
     */
    public void setValue(float selected, float min, float max, float step) {
        mValue = selected;
        mMin = min;
        mMax = max;
        mStep = step;
        invalidate();
        if (mListener != null) {
            mListener.onValueChange(mValue);
        }
    }

    public void setOnValueChangeListener(OnValueChangeListener listener) {
        mListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float center = getWidth() / 2f;
        float h = getHeight();
        mPaint.setColor(Color.GRAY);
        // Number of gaps: with min 0, max 100 and step 1 this is 100, so 101 ticks are considered.
        int n = Math.round((mMax - mMin) / mStep);
        for (int i = 0; i <= n; i++) {
            float v = mMin + i * mStep;
            // Offset from the centre in steps times spacing: value 50, tick 52, step 1 gives x =
            // centre + 2 * 8 dp.
            float x = center + (v - mValue) / mStep * mSpacing;
            // Ticks outside the view are skipped but still counted, so the major tick pattern
            // stays fixed.
            if (x < 0 || x > getWidth()) {
                continue;
            }
            // Majors count from min, not from zero: with min 5 and step 1 the labels are 5, 15,
            // 25.
            boolean major = i % 10 == 0;
            canvas.drawLine(x, 0, x, h * (major ? 0.4f : 0.2f), mPaint);
            if (major) {
                // Labels are cast to int, so fractional tick values are cut toward zero.
                canvas.drawText(String.valueOf((int) v), x, h * 0.4f + mPaint.getTextSize(), mPaint);
            }
        }
        mPaint.setColor(Color.rgb(0x21, 0x96, 0xF3));
        canvas.drawLine(center, 0, center, h * 0.5f, mPaint);
        // The selected value sits at the bottom, lifted by the descent so letters below the
        // baseline stay visible.
        canvas.drawText(String.valueOf((int) mValue), center, h - mPaint.descent(), mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                // Dragging left moves the ruler left, so larger values come to the middle.
                int steps = (int) ((mLastX - event.getX()) / mSpacing);
                if (steps != 0) {
                    // Only the distance used is taken off, so the 4 dp left over from the 20 dp
                    // drag counts toward the next step.
                    mLastX -= steps * mSpacing;
                    // Clamping can leave the value unchanged at either end, which the check below
                    // filters out.
                    float value = Math.max(mMin, Math.min(mMax, mValue + steps * mStep));
                    if (value != mValue) {
                        mValue = value;
                        invalidate();
                        if (mListener != null) {
                            mListener.onValueChange(mValue);
                        }
                    }
                }
                break;
        }
        // Returning true claims the gesture from ACTION_DOWN on, which is what lets the move
        // events arrive.
        return true;
    }

    public interface OnValueChangeListener {
        void onValueChange(float value);
    }
}
