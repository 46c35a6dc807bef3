/*
 * Custom range bar that maps values in 0..maxValue to pixels and draws a grey track, a coloured
 * span between two round thumbs, and an optional vertical play marker. A press picks the nearer
 * thumb. Dragging moves that thumb while keeping left no greater than right, and reports both
 * values after each move. Release or cancel drops the selection. The public setters only store and
 * redraw, so a listener can adjust the thumbs from inside its callback without triggering itself
 * again.
 */
package com.belrotor.gifmaker.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A range bar with two thumbs (start and end of a slice) and a marker for the playing position.
 * All values are in the scale of setMaxValue (e.g. milliseconds). Dragging a thumb reports both
 * values to the SeekBarChangeListener; the setters do not.
 */
public class VideoSliceSeekBar extends View {

    /**
     * Which thumb the current gesture drags; set on ACTION_DOWN and reset to NONE on ACTION_UP or
     * ACTION_CANCEL, so a MOVE without a prior DOWN changes nothing.
     */
    private static final int SELECT_THUMB_NONE = 0;
    private static final int SELECT_THUMB_LEFT = 1;
    private static final int SELECT_THUMB_RIGHT = 2;

    private SeekBarChangeListener scl;
    private int maxValue = 100;
    private int thumbSliceLeftValue;
    private int thumbSliceRightValue;
    private int progressValue;
    private boolean isVideoStatusDisplay;
    private boolean blocked;
    private int selectedThumb = SELECT_THUMB_NONE;

    private float thumbRadius;
    private float trackHeight;
    private Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public interface SeekBarChangeListener {
        void SeekBarValueChanged(int leftThumb, int rightThumb);
    }

    public VideoSliceSeekBar(Context context) {
        super(context);
        init();
    }

    public VideoSliceSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VideoSliceSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Sizes scale with screen density so the thumbs keep one physical size; at density 2 the
        // radius is 20 px and the track 8 px tall.
        float density = getResources().getDisplayMetrics().density;
        thumbRadius = 10 * density;
        trackHeight = 4 * density;
        trackPaint.setColor(Color.GRAY);
        slicePaint.setColor(Color.parseColor("#FF4081"));
        thumbPaint.setColor(Color.DKGRAY);
        progressPaint.setColor(Color.RED);
        progressPaint.setStrokeWidth(2 * density);
    }

    public void setSeekBarChangeListener(SeekBarChangeListener scl) {
        this.scl = scl;
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
        invalidate();
    }

    public void setLeftProgress(int progress) {
        thumbSliceLeftValue = progress;
        invalidate();
    }

    public void setRightProgress(int progress) {
        thumbSliceRightValue = progress;
        invalidate();
    }

    public int getLeftProgress() {
        return thumbSliceLeftValue;
    }

    public int getRightProgress() {
        return thumbSliceRightValue;
    }

    /**
     * Shows the play marker at the given value.
     */
    public void videoPlayingProgress(int progress) {
        isVideoStatusDisplay = true;
        progressValue = progress;
        invalidate();
    }

    /**
     * While blocked, touches do not move the thumbs.
     */
    public void setSliceBlocked(boolean isBLock) {
        blocked = isBLock;
        invalidate();
    }

    public void removeVideoStatusThumb() {
        isVideoStatusDisplay = false;
        invalidate();
    }

    /**
     * Insets the track by thumbRadius on each side so the thumbs are not clipped at the edges.
     * With width 220, radius 10 and maxValue 100, value 50 maps to 10 + 200*50/100 = 110. A
     * non-positive maxValue pins every value to the left inset and avoids dividing by zero.
     */
    private float valueToX(int value) {
        if (maxValue <= 0) {
            return thumbRadius;
        }
        return thumbRadius + (getWidth() - 2 * thumbRadius) * value / (float) maxValue;
    }

    /**
     * Inverse of valueToX, rounded and clamped to 0..maxValue so drags past either end stop at the
     * limits. With width 220, radius 10 and maxValue 100, x = 115 gives round(105*100/200) = 53,
     * and x = 5 gives -3, clamped to 0. Before layout the width is 0, so the result is 0.
     */
    private int xToValue(float x) {
        float trackWidth = getWidth() - 2 * thumbRadius;
        if (trackWidth <= 0) {
            return 0;
        }
        int value = Math.round((x - thumbRadius) * maxValue / trackWidth);
        return Math.max(0, Math.min(maxValue, value));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The wanted height is one thumb diameter plus vertical padding, unless the parent's spec
        // forces another size.
        int desiredHeight = (int) (2 * thumbRadius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(desiredHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getHeight() / 2f;
        float leftX = valueToX(thumbSliceLeftValue);
        float rightX = valueToX(thumbSliceRightValue);

        canvas.drawRect(thumbRadius, centerY - trackHeight / 2, getWidth() - thumbRadius, centerY + trackHeight / 2, trackPaint);
        canvas.drawRect(leftX, centerY - trackHeight, rightX, centerY + trackHeight, slicePaint);

        if (isVideoStatusDisplay) {
            float progressX = valueToX(progressValue);
            canvas.drawLine(progressX, 0, progressX, getHeight(), progressPaint);
        }

        canvas.drawCircle(leftX, centerY, thumbRadius, thumbPaint);
        canvas.drawCircle(rightX, centerY, thumbRadius, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (blocked) {
            return true;
        }
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                float leftX = valueToX(thumbSliceLeftValue);
                float rightX = valueToX(thumbSliceRightValue);
                float leftDistance = Math.abs(x - leftX);
                float rightDistance = Math.abs(x - rightX);
                // On a tie (thumbs on one spot) the side of the touch decides.
                if (leftDistance < rightDistance || (leftDistance == rightDistance && x < leftX)) {
                    selectedThumb = SELECT_THUMB_LEFT;
                } else {
                    selectedThumb = SELECT_THUMB_RIGHT;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                int value = xToValue(x);
                if (selectedThumb == SELECT_THUMB_LEFT) {
                    // Clamping against the other thumb keeps left <= right; dragging left to 80
                    // while right sits at 60 leaves left at 60.
                    thumbSliceLeftValue = Math.min(value, thumbSliceRightValue);
                } else if (selectedThumb == SELECT_THUMB_RIGHT) {
                    thumbSliceRightValue = Math.max(value, thumbSliceLeftValue);
                } else {
                    break;
                }
                // The listener runs after every move, even when the value did not change, and may
                // override either thumb through the setters.
                invalidate();
                if (scl != null) {
                    scl.SeekBarValueChanged(thumbSliceLeftValue, thumbSliceRightValue);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                selectedThumb = SELECT_THUMB_NONE;
                break;
        }
        // Returning true for every event, including while blocked, keeps this view the gesture
        // target, so the later MOVE and UP events arrive here.
        return true;
    }
}
