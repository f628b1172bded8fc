package com.dalvelia.lemonmarket.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dalvelia.lemonmarket.R;

/**
 * A bar of whole numbers from 0 to 100 with a low and a high thumb. Dragging a thumb moves its
 * value; the listener hears of it while dragging when asked, else when the finger lifts.
 */
public class RangeSeekBar extends View {

    private static final int ABSOLUTE_MIN = 0, ABSOLUTE_MAX = 100;
    private static final int NONE = 0, MIN_THUMB = 1, MAX_THUMB = 2;

    private int selectedMin = ABSOLUTE_MIN, selectedMax = ABSOLUTE_MAX;
    private int pressedThumb = NONE;
    private boolean notifyWhileDragging;
    private RangeValueListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbRadius, lineHeight;
    private final int lineColor, rangeColor, thumbColor;

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        thumbRadius = 10 * density;
        lineHeight = 3 * density;
        lineColor = getResources().getColor(R.color.text_gray);
        rangeColor = getResources().getColor(R.color.text_green);
        thumbColor = getResources().getColor(R.color.white);
    }

    public void setSelectedMaxValue(int value) {
        selectedMax = Math.max(selectedMin, Math.min(ABSOLUTE_MAX, value));
        invalidate();
    }

    public void setNotifyWhileDragging(boolean notify) {
        notifyWhileDragging = notify;
    }

    public void setOnRangeSeekBarChangeListener(RangeValueListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? (int) (20 * thumbRadius) : MeasureSpec.getSize(widthMeasureSpec);
        int height = resolveSize((int) (2 * thumbRadius) + getPaddingTop() + getPaddingBottom() + 2,
                heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    private float left() {
        return getPaddingLeft() + thumbRadius;
    }

    private float right() {
        return getWidth() - getPaddingRight() - thumbRadius;
    }

    private float valueToX(int value) {
        return left() + (right() - left()) * (value - ABSOLUTE_MIN) / (ABSOLUTE_MAX - ABSOLUTE_MIN);
    }

    private int xToValue(float x) {
        float ratio = (x - left()) / Math.max(1, right() - left());
        int value = ABSOLUTE_MIN + Math.round(ratio * (ABSOLUTE_MAX - ABSOLUTE_MIN));
        return Math.max(ABSOLUTE_MIN, Math.min(ABSOLUTE_MAX, value));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float minX = valueToX(selectedMin), maxX = valueToX(selectedMax);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(lineColor);
        canvas.drawRect(left(), cy - lineHeight / 2, right(), cy + lineHeight / 2, paint);
        paint.setColor(rangeColor);
        canvas.drawRect(minX, cy - lineHeight / 2, maxX, cy + lineHeight / 2, paint);
        drawThumb(canvas, minX, cy, pressedThumb == MIN_THUMB);
        drawThumb(canvas, maxX, cy, pressedThumb == MAX_THUMB);
    }

    private void drawThumb(Canvas canvas, float x, float cy, boolean pressed) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(pressed ? rangeColor : thumbColor);
        canvas.drawCircle(x, cy, thumbRadius - 1, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        paint.setColor(rangeColor);
        canvas.drawCircle(x, cy, thumbRadius - 1, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The nearer thumb follows the finger; when both sit together, the side decides.
                float minX = valueToX(selectedMin), maxX = valueToX(selectedMax);
                float toMin = Math.abs(x - minX), toMax = Math.abs(x - maxX);
                pressedThumb = toMin < toMax || (toMin == toMax && x < minX) ? MIN_THUMB : MAX_THUMB;
                setPressed(true);
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                trackTouch(x);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (pressedThumb != NONE) {
                    trackTouch(x);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (pressedThumb != NONE) {
                    trackTouch(x);
                }
                // fall through
            case MotionEvent.ACTION_CANCEL:
                if (pressedThumb != NONE && !notifyWhileDragging) {
                    notifyListener();
                }
                pressedThumb = NONE;
                setPressed(false);
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void trackTouch(float x) {
        int value = xToValue(x);
        int oldMin = selectedMin, oldMax = selectedMax;
        if (pressedThumb == MIN_THUMB) {
            selectedMin = Math.min(value, selectedMax);
        } else {
            selectedMax = Math.max(value, selectedMin);
        }
        invalidate();
        if (notifyWhileDragging && (oldMin != selectedMin || oldMax != selectedMax)) {
            notifyListener();
        }
    }

    private void notifyListener() {
        if (listener != null) {
            listener.onRangeSeekBarValuesChanged(this, Integer.valueOf(selectedMin), Integer.valueOf(selectedMax));
        }
    }
}
